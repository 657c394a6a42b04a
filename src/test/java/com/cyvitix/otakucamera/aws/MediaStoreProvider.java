/*
 * Keeps inserted rows in memory in insertion order, so a row's id is its 1-based position in the
 * list, and query and delete find a row by parsing that id back from the URI. Deleted rows are set
 * to null rather than removed, so the ids of later rows never shift.
 */
package com.cyvitix.otakucamera.aws;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's media store for tests (Robolectric has none): rows of inserted values, read back
 * by id, deleted by id. Register with Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
 */
public class MediaStoreProvider extends ContentProvider {
	private final List<ContentValues> rows = new ArrayList<ContentValues>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Stores a copy, so later changes the caller makes to its ContentValues do not reach the
		// stored row.
		rows.add(new ContentValues(values));
		// The id is the list size after the add: the first insert returns ".../1" and the second
		// ".../2".
		return ContentUris.withAppendedId(uri, rows.size());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		// A missing or deleted row yields an empty cursor that still has the requested columns,
		// which is what a query for a deleted photo sees.
		MatrixCursor cursor = new MatrixCursor(projection);
		ContentValues row = row(uri);
		if (row != null) {
			Object[] values = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				// A column the row never had comes back as null.
				values[i] = row.get(projection[i]);
			}
			cursor.addRow(values);
		}
		return cursor;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		if (row(uri) == null) {
			return 0;
		}
		// Nulling keeps each later row at index id - 1, and a second delete of the same id finds
		// null and returns 0.
		rows.set((int) ContentUris.parseId(uri) - 1, null);
		return 1;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	private ContentValues row(Uri uri) {
		// An id of 0, or one past the last insert, falls outside the list and gives null:
		// "media/99" with no inserts gives i = 98 against size 0.
		int i = (int) ContentUris.parseId(uri) - 1;
		return i >= 0 && i < rows.size() ? rows.get(i) : null;
	}
}
