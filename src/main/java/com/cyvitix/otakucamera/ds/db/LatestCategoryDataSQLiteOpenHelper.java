/*
 * Creates and opens a SQLite database file named LATESTCATEGORY that holds one table of the same
 * name. The table's 39 columns follow the order of the article PROJECTION arrays in the columns
 * package. SQLiteOpenHelper opens the file on the first getReadableDatabase or getWritableDatabase
 * call, and runs onCreate only when the file does not exist yet.
 */
package com.cyvitix.otakucamera.ds.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LatestCategoryDataSQLiteOpenHelper extends SQLiteOpenHelper {

    /**
     * _id INTEGER PRIMARY KEY is an alias for the rowid, so an insert without _id gets the next
     * key. ARTICLE_ID, TITLE, BODY, TYPE and CATEGORY are NOT NULL, so an insert missing any of
     * them fails. The other fields are TEXT, so counts such as LIKE_COUNT compare as strings,
     * putting "10" before "9".
     */
    private static final String CREATE_LATEST_CATEGORY_TABLE_SQL = "" +
            "CREATE TABLE IF NOT EXISTS LATESTCATEGORY (" +
            "_id" + " INTEGER PRIMARY KEY," + 
            "ARTICLE_ID" + " TEXT NOT NULL," + 
            "TITLE" + " TEXT NOT NULL," + 
            "BODY" + " TEXT NOT NULL," + 
            "TYPE" + " TEXT NOT NULL," + 
            "CATEGORY" + " TEXT NOT NULL," + 
            "TAGS" + " TEXT," + 
            "SCORE" + " TEXT," + 
            "PAGEVIEW" + " TEXT," + 
            "LIKE_COUNT" + " TEXT," + 
            "COMMENT_COUNT" + " TEXT," + 
            "URL" + " TEXT," + 
            "URL_EMAIL" + " TEXT," + 
            "URL_FACEBOOK" + " TEXT," + 
            "URL_TWITTER" + " TEXT," + 
            "PHOTO_ASR" + " TEXT," + 
            "PHOTO_AIR" + " TEXT," + 
            "PHOTO_ADR" + " TEXT," + 
            "PHOTO_ATR" + " TEXT," + 
            "PHOTO_ARPR" + " TEXT," + 
            "PHOTO_AGR" + " TEXT," + 
            "PHOTO_COUNT" + " TEXT," + 
            "VIDEO_TYPE" + " TEXT," + 
            "VIDEO_LINK" + " TEXT," + 
            "VIDEO_DESCRIPTION" + " TEXT," + 
            "VIDEO_ID" + " TEXT," + 
            "VIDEO_AVTR" + " TEXT," + 
            "VIDEO_COUNT" + " TEXT," + 
            "PUBLISHED_TIME" + " TEXT," + 
            "RELATED_ARTICLE_ID" + " TEXT," + 
            "RELATED_ARTICLE_TITLE" + " TEXT," + 
            "RELATED_ARTICLE_CATEGORY" + " TEXT," + 
            "RELATED_ARTICLE_ARPR" + " TEXT," + 
            "RELATED_ARTICLE_PUBLISHED_TIME" + " TEXT," + 
            "RELATED_TAG_KEY" + " TEXT," + 
            "RELATED_TAG_DISPLAY_NAME" + " TEXT," + 
            "RELATED_TAG_ARTR" + " TEXT," + 
            "JSON_COMMENTS" + " TEXT," + 
            "TAG" + " TAG" + 
            ");";

	public static final String DATABASE_NAME = "LATESTCATEGORY";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade, which is empty, so existing files would
	 * keep the table exactly as first created.
	 */
	public static final int DATABASE_VERSION = 1;


	public LatestCategoryDataSQLiteOpenHelper(Context context) {
		// Passing null selects the default cursor factory.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Because of IF NOT EXISTS, running this against a file that already has the table does
		// nothing instead of raising an error.
		db.execSQL(CREATE_LATEST_CATEGORY_TABLE_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
