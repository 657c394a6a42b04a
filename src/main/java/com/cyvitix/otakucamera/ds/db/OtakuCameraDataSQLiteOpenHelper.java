package com.cyvitix.otakucamera.ds.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * OTAKUCAMERAのデータを扱うためのナレッジとしてのSQLiteOpenHelperです
 * 実データを記録するテーブルを準備・作成します
 *
 * <ul>
 * <li>[LIFECYCLE STACK]</li>
 * <li>"1-onCreate" is called by the framework, if the database is accessed but not yet</li>
 * <li>created.</li>
 * <li>"2-onOpen" is called by the framework, if the database is accessed</li>
 * <li>"3-onUpgrade" is called by the framework, if the database version</li>
 * <li>increases in your application code.</li>
 * </ul>
 */
public class OtakuCameraDataSQLiteOpenHelper extends SQLiteOpenHelper {

	/**
	 * 現在のデータベースバージョン
	 */
	public final static int DATABASE_VERSION = 1;


	/**
	 * 現在のデータベース名
	 */
	public final static String DATABASE_NAME = "OTAKUCAMERA";


	/**
	 * テーブル作成のためのSQL文
	 */
	private static final String CREATE_OTAKU_CAMERA_TABLE_SQL =
			  "CREATE TABLE IF NOT EXISTS OTAKUCAMERA ("
			+ "_id INTEGER PRIMARY KEY," 		//	OTAKUCAMERA DATABASE ID
			+ "ARTICLE_ID TEXT NOT NULL,"		//	ARTICLE ID
			+ "TITLE TEXT NOT NULL,"			//	TITLE
			+ "BODY TEXT NOT NULL,"				//	BODY
			+ "TYPE TEXT NOT NULL,"				//	TYPE
			+ "CATEGORY TEXT NOT NULL,"			//	CATEGORY
			+ "TAGS TEXT,"						//	TAGS
			+ "SCORE TEXT,"						//	SCORE
			+ "PAGEVIEW TEXT,"					//	PAGEVIEW COUNT
			+ "LIKE_COUNT TEXT,"				//	LIKE COUNT
			+ "COMMENT_COUNT TEXT,"				//	COMMENT COUNT
			+ "URL TEXT,"						//	URL
			+ "URL_EMAIL TEXT,"					//	URL OF EMAIL OPTION
			+ "URL_FACEBOOK TEXT,"				//	URL OF Facebook OPTION
			+ "URL_TWITTER TEXT,"				//	URL OF Twitter OPTION
			+ "PHOTO_ASR TEXT,"					//	PHOTO_ASR OPTION
			+ "PHOTO_AIR TEXT,"					//	PHOTO_AIR OPTION
			+ "PHOTO_ADR TEXT,"					//	PHOTO_ADR OPTION
			+ "PHOTO_ATR TEXT,"					//	PHOTO_ATR OPTION
			+ "PHOTO_ARPR TEXT,"				//	PHOTO_ARPR OPTION
			+ "PHOTO_AGR TEXT,"					//	PHOTO_AGR OPTION
			+ "PHOTO_COUNT TEXT,"				//	PHOTO_COUNT OPTION
			+ "VIDEO_TYPE TEXT,"				//	VIDEO_TYPE OPTION
			+ "VIDEO_LINK TEXT,"				//	VIDEO_LINK OPTION
			+ "VIDEO_DESCRIPTION TEXT,"			//	VIDEO_DESCRIPTION OPTION
			+ "VIDEO_ID TEXT,"					//	VIDEO_ID OPTION
			+ "VIDEO_AVTR TEXT,"				//	VIDEO_AVTR OPTION
			+ "VIDEO_COUNT TEXT,"				//	VIDEO_COUNT OPTION
			+ "PUBLISHED_TIME TEXT,"			//	PUBLISHED_TIME OPTION
			+ "RELATED_ARTICLE_ID TEXT,"		//	RELATED_ARTICLE_ID OPTION
			+ "RELATED_ARTICLE_TITLE TEXT,"		//	RELATED_ARTICLE_TITLE OPTION
			+ "RELATED_ARTICLE_CATEGORY TEXT,"	//	RELATED_ARTICLE_CATEGORY OPTION
			+ "RELATED_ARTICLE_ARPR TEXT,"		//	RELATED_ARTICLE_ARPR OPTION
			+ "RELATED_ARTICLE_PUBLISHED_TIME TEXT,"	//	RELATED_ARTICLE_PUBLISHED_TIME OPTION
			+ "RELATED_TAG_KEY TEXT,"			//	RELATED_TAG_KEY OPTION
			+ "RELATED_TAG_DISPLAY_NAME TEXT,"	//	RELATED_TAG_DISPLAY_NAME OPTION
			+ "RELATED_TAG_ARTR TEXT,"			//	RELATED_TAG_ARTR OPTION
			+ "JSON_COMMENTS TEXT," 			//	COMMENTS in JSON format
			+ "TAG TAG);";						//	TAG KEYWORD


	/**
	 * コンストラクタ
	 * @param aContext			コンテキスト
	 */
	public OtakuCameraDataSQLiteOpenHelper(Context aContext) {

		// The database file is created or opened at the first getReadableDatabase or
		// getWritableDatabase call, not here. onCreate runs once per file, when the file is
		// missing. Existing files keep their first schema: edits to CREATE_OTAKU_CAMERA_TABLE_SQL
		// are not applied to them, and a higher DATABASE_VERSION only reaches the empty onUpgrade.
		// _id is INTEGER PRIMARY KEY, so SQLite fills it with the rowid when an insert leaves it
		// null. The last column is named TAG with declared type TAG. SQLite gives that type
		// NUMERIC affinity, so a digit-only string stored there comes back as a number.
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
		db.execSQL(CREATE_OTAKU_CAMERA_TABLE_SQL);

	}




	/*
	 * (非 Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}


}
