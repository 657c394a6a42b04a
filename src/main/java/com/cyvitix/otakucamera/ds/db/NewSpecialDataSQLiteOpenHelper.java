/*
 * Creates and opens a SQLite database file named NEWSPECIAL that holds one table of the same name.
 * The table's 39 columns follow the column order of the article PROJECTION arrays in the columns
 * package. The file is opened on the first getReadableDatabase or getWritableDatabase call, and
 * onCreate builds the table only when that call finds no existing file.
 */
package com.cyvitix.otakucamera.ds.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NewSpecialDataSQLiteOpenHelper extends SQLiteOpenHelper {

    /**
     * ARTICLE_ID, TITLE, BODY, TYPE and CATEGORY reject NULL, so an insert that omits any of them
     * fails. _id, as INTEGER PRIMARY KEY, takes the next rowid when not supplied. The remaining
     * TEXT columns store numbers as strings, so COMMENT_COUNT sorts "10" ahead of "9".
     */
    private static final String CREATE_NEW_SPECIAL_TABLE_SQL = "" +
            "CREATE TABLE IF NOT EXISTS NEWSPECIAL (" +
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

	public static final String DATABASE_NAME = "NEWSPECIAL";
	/**
	 * A higher value makes SQLiteOpenHelper call onUpgrade, which has no statements, so the
	 * existing table would stay as first created.
	 */
	public static final int DATABASE_VERSION = 1;


	public NewSpecialDataSQLiteOpenHelper(Context context) {
		// A null factory means the default cursor factory is used.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS means this statement does nothing when the table is already present.
		db.execSQL(CREATE_NEW_SPECIAL_TABLE_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
