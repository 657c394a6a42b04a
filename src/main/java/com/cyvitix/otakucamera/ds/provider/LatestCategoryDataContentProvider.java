/*
 * Binds the shared provider logic to the LATESTCATEGORY table, opened through
 * LatestCategoryDataSQLiteOpenHelper; AUTHORITY holds the authority string of this provider's
 * content URIs.
 */
package com.cyvitix.otakucamera.ds.provider;

import android.database.sqlite.SQLiteOpenHelper;

import com.cyvitix.otakucamera.ds.db.LatestCategoryDataSQLiteOpenHelper;

/**
 * content://AUTHORITY/LATESTCATEGORY
 */
public class LatestCategoryDataContentProvider extends DataContentProvider {

	public static final String AUTHORITY = "com.cyvitix.otakucamera.latestcategory";

	public LatestCategoryDataContentProvider() {
		super("LATESTCATEGORY");
	}

	@Override
	protected SQLiteOpenHelper createHelper() {
		return new LatestCategoryDataSQLiteOpenHelper(getContext());
	}
}
