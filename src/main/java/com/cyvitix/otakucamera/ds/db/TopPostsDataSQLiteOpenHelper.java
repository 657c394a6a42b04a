package com.cyvitix.otakucamera.ds.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * TOPトピックを記録するデータを扱うためのナレッジとしてのSQLiteOpenHelperです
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
public class TopPostsDataSQLiteOpenHelper extends SQLiteOpenHelper {

	/**
	 * データベースバージョン
	 */
	public final static int DATABASE_VERSION = 1;


	/**
	 * データベース名
	 */
	public final static String DATABASE_NAME = "TOPPOSTS";


	/**
	 * テーブル作成のためのSQL文
	 */
	private static final String CREATE_TOP_POSTS_TABLE_SQL =
			  "CREATE TABLE IF NOT EXISTS TOPPOSTS ("
			+ "_id INTEGER PRIMARY KEY," 		//	TOP POSTS DATABASE ID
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
	 */
	public TopPostsDataSQLiteOpenHelper(Context aContext) {

		// Nothing is opened here. The TOPPOSTS file is created or opened on the first
		// getReadableDatabase or getWritableDatabase call, and onCreate runs only when that file
		// is absent. A schema change therefore needs more than editing CREATE_TOP_POSTS_TABLE_SQL:
		// existing files keep their table, and a higher DATABASE_VERSION only reaches onUpgrade,
		// which is empty. DATABASE_NAME has to differ from the other helpers' names, or they would
		// share one file and one version. ARTICLE_ID, TITLE, BODY, TYPE and CATEGORY are NOT NULL,
		// so an insert that omits any of them fails, while every other column may be left null.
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
		db.execSQL(CREATE_TOP_POSTS_TABLE_SQL);
	}




	/*
	 * (非 Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}


}
