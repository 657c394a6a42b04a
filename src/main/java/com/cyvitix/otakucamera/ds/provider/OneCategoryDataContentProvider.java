/*
 * Binds the shared provider logic to the ONECATEGORY table, opened through
 * OneCategoryDataSQLiteOpenHelper; AUTHORITY holds the authority string of this provider's content
 * URIs.
 */
package com.cyvitix.otakucamera.ds.provider;

import android.database.sqlite.SQLiteOpenHelper;

import com.cyvitix.otakucamera.ds.db.OneCategoryDataSQLiteOpenHelper;

/**
 * content://AUTHORITY/ONECATEGORY
 */
public class OneCategoryDataContentProvider extends DataContentProvider {

	public static final String AUTHORITY = "com.cyvitix.otakucamera.onecategory";

	public OneCategoryDataContentProvider() {
		super("ONECATEGORY");
	}

	@Override
	protected SQLiteOpenHelper createHelper() {
		return new OneCategoryDataSQLiteOpenHelper(getContext());
	}
}
