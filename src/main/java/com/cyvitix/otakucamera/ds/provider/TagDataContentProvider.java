/*
 * Serves the TAG table as a content provider: the table name goes to the DataContentProvider base,
 * and createHelper builds the tag database's SQLite helper.
 */
package com.cyvitix.otakucamera.ds.provider;

import android.database.sqlite.SQLiteOpenHelper;

import com.cyvitix.otakucamera.ds.db.TagDataSQLiteOpenHelper;

/**
 * content://AUTHORITY/TAG
 */
public class TagDataContentProvider extends DataContentProvider {

	public static final String AUTHORITY = "com.cyvitix.otakucamera.tag";

	public TagDataContentProvider() {
		super("TAG");
	}

	@Override
	protected SQLiteOpenHelper createHelper() {
		// getContext() belongs to the provider, so this helper needs the provider to be attached
		// before it is called.
		return new TagDataSQLiteOpenHelper(getContext());
	}
}
