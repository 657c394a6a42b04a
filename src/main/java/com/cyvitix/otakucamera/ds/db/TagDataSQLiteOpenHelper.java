package com.cyvitix.otakucamera.ds.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * タグの情報を保持するナレッジとしてのSQLiteOpenHelperです
 *
 * <ul>
 * <li>[LIFECYCLE STACK]</li>
 * <li>"1-onCreate" is called by the framework, if the database is accessed but not yet</li>
 * <li>created.</li>
 * <li>"2-onOpen" is called by the framework, if the database is accessed</li>
 * <li>"3-onUpgrade" is called by the framework, if the database version</li>
 * <li>increases in your application code.</li>
 * </ul>
 *
 */
public class TagDataSQLiteOpenHelper extends SQLiteOpenHelper {

	/**
	 * データベースバージョン
	 */
	public final static int DATABASE_VERSION = 1;


	/**
	 * データベース名
	 */
	public final static String DATABASE_NAME = "TAG";


	/**
	 * テーブル作成のためのSQL文
	 */
	private static final String CREATE_TAG_TABLE_SQL =
			  "CREATE TABLE IF NOT EXISTS TAG ("
			+ "_id INTEGER PRIMARY KEY," 		//	TAG DATABASE ID
			+ "VALUE TEXT NOT NULL,"			//	VALUE
			+ "DISPLAY_NAME TEXT NOT NULL,"		//	DISPLAY NAME
			+ "PHOTO_APTR TEXT NOT NULL,"		//	PHOTO_APTR
			+ "PHOTO_ARTR TEXT NOT NULL,"		//	PHOTO_ARTR
			+ "TAG TAG);";						//	TAG KEYWORD




	/**
	 * コンストラクタ
	 */
	public TagDataSQLiteOpenHelper(Context aContext) {

		// The "TAG" file is opened lazily by getReadableDatabase or getWritableDatabase. onCreate
		// runs only if the file is missing, so edits to CREATE_TAG_TABLE_SQL do not reach existing
		// files, and raising DATABASE_VERSION only calls the empty onUpgrade. VALUE, DISPLAY_NAME,
		// PHOTO_APTR and PHOTO_ARTR are NOT NULL, so every insert must give all four.
		super(aContext, DATABASE_NAME, null, DATABASE_VERSION);
	}




	/*
	 * (非 Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		// ----------------------------------------------------------------------------
		// CREATE TABLE
		// ----------------------------------------------------------------------------
		db.execSQL(CREATE_TAG_TABLE_SQL);

	}




	/*
	 * (非 Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}


}
