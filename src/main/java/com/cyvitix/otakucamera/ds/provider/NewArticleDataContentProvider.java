/*
 * Binds the shared provider logic to the NEWARTICLE table, opened through
 * NewArticleDataSQLiteOpenHelper; AUTHORITY holds the authority string of this provider's content
 * URIs.
 */
package com.cyvitix.otakucamera.ds.provider;

import android.database.sqlite.SQLiteOpenHelper;

import com.cyvitix.otakucamera.ds.db.NewArticleDataSQLiteOpenHelper;

/**
 * content://AUTHORITY/NEWARTICLE
 */
public class NewArticleDataContentProvider extends DataContentProvider {

	public static final String AUTHORITY = "com.cyvitix.otakucamera.newarticle";

	public NewArticleDataContentProvider() {
		super("NEWARTICLE");
	}

	@Override
	protected SQLiteOpenHelper createHelper() {
		return new NewArticleDataSQLiteOpenHelper(getContext());
	}
}
