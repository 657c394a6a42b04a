/*
 * A subclass names its table in the constructor and supplies its helper. onCreate builds the
 * helper once, and every call uses that one table whatever the uri path says. Queries register
 * their uri for change notification, and insert, update and delete notify that uri, so open
 * cursors on it are told to reload.
 */
package com.cyvitix.otakucamera.ds.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Serves content://AUTHORITY/TABLE from one SQLiteOpenHelper: query, insert and delete, with change
 * notification so that auto-requerying cursors refresh. Base of the seven data providers.
 */
public abstract class DataContentProvider extends ContentProvider {

	private final String table;
	private SQLiteOpenHelper helper;

	protected DataContentProvider(String table) {
		this.table = table;
	}

	protected abstract SQLiteOpenHelper createHelper();

	@Override
	public boolean onCreate() {
		helper = createHelper();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The uri decides only which observers are notified, never which rows; selection and
		// sortOrder are passed to SQLite as given.
		Cursor c = helper.getReadableDatabase().query(table, projection, selection, selectionArgs, null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = helper.getWritableDatabase().insert(table, null, values);
		// SQLite's insert returns -1 on failure; in that case no change is announced and null is
		// returned.
		if (id < 0) {
			return null;
		}
		getContext().getContentResolver().notifyChange(uri, null);
		// Example: a new row id of 42 gives the request uri with /42 appended.
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// A null selection deletes every row, and the change is announced even when count is 0.
		int count = helper.getWritableDatabase().delete(table, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().update(table, values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/vnd.com.cyvitix.otakucamera." + table;
	}
}
