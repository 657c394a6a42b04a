/*
 * Binds the shared provider logic to the NEWSPECIAL table, opened through
 * NewSpecialDataSQLiteOpenHelper; AUTHORITY holds the authority string of this provider's content
 * URIs.
 */
package com.cyvitix.otakucamera.ds.provider;

import android.database.sqlite.SQLiteOpenHelper;

import com.cyvitix.otakucamera.ds.db.NewSpecialDataSQLiteOpenHelper;

/**
 * content://AUTHORITY/NEWSPECIAL
 */
public class NewSpecialDataContentProvider extends DataContentProvider {

	public static final String AUTHORITY = "com.cyvitix.otakucamera.newspecial";

	public NewSpecialDataContentProvider() {
		super("NEWSPECIAL");
	}

	@Override
	protected SQLiteOpenHelper createHelper() {
		return new NewSpecialDataSQLiteOpenHelper(getContext());
	}
}
