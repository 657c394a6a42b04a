/*
 * Serves the TOPPOSTS table as a content provider: the base DataContentProvider gets the table
 * name, and createHelper builds the top-posts database's SQLite helper.
 */
package com.cyvitix.otakucamera.ds.provider;

import android.database.sqlite.SQLiteOpenHelper;

import com.cyvitix.otakucamera.ds.db.TopPostsDataSQLiteOpenHelper;

/**
 * content://AUTHORITY/TOPPOSTS
 */
public class TopPostsDataContentProvider extends DataContentProvider {

	public static final String AUTHORITY = "com.cyvitix.otakucamera.topposts";

	public TopPostsDataContentProvider() {
		super("TOPPOSTS");
	}

	@Override
	protected SQLiteOpenHelper createHelper() {
		// The helper is built from the provider's own context, which exists only once the provider
		// is attached.
		return new TopPostsDataSQLiteOpenHelper(getContext());
	}
}
