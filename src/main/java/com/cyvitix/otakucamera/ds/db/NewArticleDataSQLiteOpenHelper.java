/*
 * Creates and opens a SQLite database file named NEWARTICLE that holds one table of the same name.
 * The table's 39 columns are in the same order as the article PROJECTION arrays in the columns
 * package, so their ColumnId indexes line up with it. SQLiteOpenHelper opens the file lazily on
 * the first getReadableDatabase or getWritableDatabase call, and calls onCreate only if the file
 * is new.
 */
package com.cyvitix.otakucamera.ds.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NewArticleDataSQLiteOpenHelper extends SQLiteOpenHelper {

    /**
     * Inserts must give ARTICLE_ID, TITLE, BODY, TYPE and CATEGORY, since those columns are NOT
     * NULL. _id aliases the rowid and is filled in automatically when left out. Every other column
     * is TEXT, so sorting on PAGEVIEW, for example, puts "100" before "20".
     */
    private static final String CREATE_NEW_ARTICLE_TABLE_SQL = "" +
            "CREATE TABLE IF NOT EXISTS NEWARTICLE (" +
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

	public static final String DATABASE_NAME = "NEWARTICLE";
	/**
	 * If this is raised, SQLiteOpenHelper calls the empty onUpgrade, and existing files keep their
	 * original table unchanged.
	 */
	public static final int DATABASE_VERSION = 1;


	public NewArticleDataSQLiteOpenHelper(Context context) {
		// null selects the default cursor factory.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS turns a repeat run against an existing table into a no-op.
		db.execSQL(CREATE_NEW_ARTICLE_TABLE_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
