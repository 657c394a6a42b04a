/*
 * Binds the shared provider logic to the OTAKUCAMERA table, opened through
 * OtakuCameraDataSQLiteOpenHelper; AUTHORITY holds the authority string of this provider's content
 * URIs.
 */
package com.cyvitix.otakucamera.ds.provider;

import android.database.sqlite.SQLiteOpenHelper;

import com.cyvitix.otakucamera.ds.db.OtakuCameraDataSQLiteOpenHelper;

/**
 * content://AUTHORITY/OTAKUCAMERA
 */
public class OtakuCameraDataContentProvider extends DataContentProvider {

	public static final String AUTHORITY = "com.cyvitix.otakucamera.otakucamera";

	public OtakuCameraDataContentProvider() {
		super("OTAKUCAMERA");
	}

	@Override
	protected SQLiteOpenHelper createHelper() {
		return new OtakuCameraDataSQLiteOpenHelper(getContext());
	}
}
