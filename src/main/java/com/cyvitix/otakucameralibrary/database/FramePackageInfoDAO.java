/*
 * Stores frame package records in a "package" table in its own SQLite file, keyed by package id:
 * name, password, thumbnail, size, expiry, language, and downloaded, free and purchased flags. As
 * with the frame store, createDAOInstance builds one instance whose constructor opens a writable
 * database, and getDataSource hands it out. Inserting only adds an id that is not yet present,
 * updating overwrites the mutable columns of an existing id, and removing deletes by id.
 * findValidPackageInfo builds on findDownloadedPackageInfo: it moves ids containing "default" to
 * the front, then drops entries whose FramePackageInfo.isEnable is false.
 */
package com.cyvitix.otakucameralibrary.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvitix.otakucameralibrary.model.FramePackageInfo;

import java.util.ArrayList;

public class FramePackageInfoDAO extends SQLiteOpenHelper {

	public static final String TABLE_NAME = "package";
	public static final String COLUM_PACKAGE_ID = "packageId";
	public static final String COLUM_PACKAGE_NAME = "packageName";
	public static final String COLUM_PACKAGE_PASS = "password";
	public static final String COLUM_THUMB_PATH = "thumbPath";
	public static final String COLUM_FILESIZE = "filesize";
	public static final String COLUM_EXPIRE_DATE = "expire";
	public static final String COLUM_LANGAGE = "lang";
	public static final String COLUM_IS_DOWNLOADED = "isDownloaded";
	public static final String COLUM_IS_FREE = "isFree";
	public static final String COLUM_OPTION = "option";
	public static final String COLUM_IS_PURCHASED = "isPurchased";
	
	/**
	 * Shared instance; null until createDAOInstance has run.
	 */
	private static FramePackageInfoDAO instance = null;
	private static final String DB_NAME = "package.db";
	/**
	 * Any upgrade to a version other than 1 makes onUpgrade drop and recreate the table.
	 */
	private static final int DB_VERSION = 1;
	private SQLiteDatabase mDb = null;

	@SuppressWarnings("unused")
	private Context mContext = null;
	
	private FramePackageInfoDAO(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		mContext = context;
		open();
	}

	/**
	 * The lock allows one construction; later calls ignore their context and return the existing
	 * instance.
	 */
	public static final FramePackageInfoDAO createDAOInstance(Context context) {
		synchronized (FramePackageInfoDAO.class) {
			if (instance == null)
				instance = new FramePackageInfoDAO(context);
		}
		return instance;
	}

	public static final FramePackageInfoDAO getDataSource() {
		return instance;
	}

	public void close() {
		if (mDb != null) {
			mDb.close();
			mDb = null;
		}
	}

	public ArrayList<FramePackageInfo> findAllPackageInfo() {
		String columns[] = new String[] { COLUM_PACKAGE_ID,
		COLUM_PACKAGE_NAME, COLUM_PACKAGE_PASS, COLUM_THUMB_PATH,
		COLUM_FILESIZE, COLUM_EXPIRE_DATE, COLUM_LANGAGE, COLUM_IS_DOWNLOADED, COLUM_IS_FREE, COLUM_IS_PURCHASED };
		Cursor cursor = mDb.query(TABLE_NAME, columns, null, null, null,
				null, null);
		ArrayList<FramePackageInfo> packageList = new ArrayList<FramePackageInfo>();
		while (cursor.moveToNext()) {
			// The indexes follow the columns array, not the table's column order, so 8 is isFree
			// and 9 is isPurchased; isFree is read first because the constructor needs it.
			boolean isFree = (cursor.getInt(8) > 0) ? true : false;
			FramePackageInfo info = new FramePackageInfo(cursor.getString(0),
					cursor.getString(1), cursor.getString(2), isFree);
			info.setThumbPath(cursor.getString(3));
			info.setFilesize(cursor.getInt(4));
			info.setExpireDate(cursor.getLong(5));
			info.setLangage(cursor.getString(6));
			info.setDownloaded(cursor.getInt(7) > 0 ? true:false);
			info.setPurchased(cursor.getInt(9)> 0 ? true:false);
			packageList.add(info);
		}
		cursor.close();
		cursor = null;
		return packageList;
	}
	
	/**
	 * Returns null, not an empty list, when no row is downloaded, so callers must check;
	 * findValidPackageInfo does.
	 */
	public ArrayList<FramePackageInfo> findDownloadedPackageInfo(){
		
		String columns[] = new String[] { COLUM_PACKAGE_ID,
				COLUM_PACKAGE_NAME, COLUM_THUMB_PATH,
				COLUM_EXPIRE_DATE, COLUM_LANGAGE};
		
		// The flag is stored as 1 or 0; the string "1" still matches stored 1 because of the INT
		// column's affinity.
		String selectArgs[] = new String[]{
				1+""
		};
		
		Cursor cursor = mDb.query(TABLE_NAME, columns, COLUM_IS_DOWNLOADED + "= ?", selectArgs, null, null, null, null);
		if (cursor.getCount()== 0)
		{
			cursor.close();
			return null;
		}
		else
		{
			ArrayList<FramePackageInfo> packageList = new ArrayList<FramePackageInfo>();
			while (cursor.moveToNext()) {
				
				// The empty password and the false free flag fill constructor slots; file size and
				// the downloaded and purchased flags are not set on these objects.
				FramePackageInfo info = new FramePackageInfo(
						cursor.getString(0),
						cursor.getString(1),
						"",
						false);
				
				info.setThumbPath(cursor.getString(2));
				info.setExpireDate(cursor.getLong(3));
				info.setLangage(cursor.getString(4));
				
				packageList.add(info);
				
			}
			cursor.close();
			cursor = null;
			return packageList;
		}
		
	}

	public FramePackageInfo findPackageInfo(String packageId) {

		String columns[] = new String[]{
				COLUM_PACKAGE_ID,
				COLUM_PACKAGE_NAME,
				COLUM_PACKAGE_PASS,
				COLUM_THUMB_PATH,
				COLUM_FILESIZE,
				COLUM_EXPIRE_DATE,
				COLUM_LANGAGE,
				COLUM_IS_DOWNLOADED,
				COLUM_IS_FREE,
				COLUM_IS_PURCHASED
		};
		
		String argsColum[] = new String[]{
				packageId
		};

		// The limit of "1" matches the primary key, which already allows at most one row per id.
		Cursor cursor = mDb.query(TABLE_NAME, columns, COLUM_PACKAGE_ID +"= ?", argsColum, null, null, null, "1");
		
		FramePackageInfo info = null;
		if (cursor.getCount()== 0)
		{
			cursor.close();
			info = null;
		}
		else
		{
			cursor.moveToFirst();

			boolean isFree = (cursor.getInt(8) >0) ? true : false;
			info = new FramePackageInfo(
					cursor.getString(0),
					cursor.getString(1),
					cursor.getString(2),
					isFree
					);
			info.setThumbPath(cursor.getString(3));
			info.setFilesize(cursor.getInt(4));
			info.setExpireDate(cursor.getLong(5));
			info.setLangage(cursor.getString(6));
			info.setDownloaded(cursor.getInt(7)>0 ? true:false);
			info.setPurchased(cursor.getInt(9)>0 ? true:false);
			
			cursor.close();
			cursor = null;
		}
		
		return info;
	}

	public ArrayList<FramePackageInfo> findValidPackageInfo() {
		ArrayList<FramePackageInfo> dlPkg = findDownloadedPackageInfo();
		// Nothing downloaded gives an empty list.
		if (dlPkg == null) {
			return new ArrayList<FramePackageInfo>();
		}
		dlPkg = SortByDefaultOrNot(dlPkg);
		// i advances only when an entry is kept, because remove shifts the later elements down.
		for (int i = 0; i < dlPkg.size(); ) {
			FramePackageInfo info = dlPkg.get(i);
			if (!info.isEnable()) {
				dlPkg.remove(i);
			} else {
				i++;
			}
		}
		return dlPkg;
	}

	/**
	 * Returns false for an id already stored and leaves that row unchanged; updatePackageInfo is
	 * the way to change it. Any exception from insert, and a -1 result such as a null name or
	 * password hitting NOT NULL, also yields false.
	 */
	public boolean insertPackageInfo(FramePackageInfo info) {
		boolean retval = false;
		FramePackageInfo deposit = findPackageInfo(info.getPackageId());
		if (deposit == null)
		{
			ContentValues values = new ContentValues();
			values.put(COLUM_PACKAGE_ID, info.getPackageId());
			values.put(COLUM_PACKAGE_NAME, info.getPackageName());
			values.put(COLUM_PACKAGE_PASS, info.getPassword());
			values.put(COLUM_THUMB_PATH, info.getThumbPath());
			values.put(COLUM_FILESIZE, info.getFilesize());
			values.put(COLUM_LANGAGE, info.getLangage());
			values.put(COLUM_EXPIRE_DATE, info.getExpireDate());
			values.put(COLUM_IS_DOWNLOADED, info.isDownloaded() ? 1: 0);
			values.put(COLUM_IS_PURCHASED, info.isPurchased() ? 1: 0);
			values.put(COLUM_IS_FREE, info.isFree() ? 1: 0);

			long res = -1;
			try {
				res = mDb.insert(TABLE_NAME, null, values);
				retval = (res != -1);
			} catch(Exception e){;}
		}
		return retval;
	}

	public void open() {
		if (mDb == null) {
			mDb = getWritableDatabase();
		}
	}

	/**
	 * The thumbnail column is queried only to test whether the id exists; no thumbnail file is
	 * deleted. Returns false when there is no row.
	 */
	public boolean removePackageInfo(String packageId) {
		boolean retval = false;
		String argsColum[] = new String[] {
				packageId
		};
		
		String columns[] = new String[]{
				COLUM_THUMB_PATH
		};
		
		Cursor cursor = mDb.query(TABLE_NAME, columns, COLUM_PACKAGE_ID +"= ?", argsColum, null, null, null, "1");
		if(cursor.getCount() == 0)
		{
			cursor.close();
			cursor = null;
			//has not to do
			retval= false;
		}
		else
		{
			cursor.close();
			cursor = null;

			int ret = mDb.delete(TABLE_NAME, COLUM_PACKAGE_ID + "= ?", argsColum);
			retval = (ret > 0);
		}
		return retval;
	}
	
	/**
	 * Two passes give a stable partition: ids [a, default_x, b] become [default_x, a, b]. The
	 * "default" match is case-sensitive and can occur anywhere in the id.
	 */
	private ArrayList<FramePackageInfo> SortByDefaultOrNot(
			ArrayList<FramePackageInfo> infos) {
		ArrayList<FramePackageInfo> sorted = new ArrayList<FramePackageInfo>();
		for (FramePackageInfo info : infos) {
			if (info.getPackageId().indexOf("default") != -1) {
				sorted.add(info);
			}
		}
		for (FramePackageInfo info : infos) {
			if (info.getPackageId().indexOf("default") == -1) {
				sorted.add(info);
			}
		}
		return sorted;
	}

	
	/**
	 * Name and password are never changed here; returns false when no row has this id, since the
	 * update count is then 0.
	 */
	public boolean updatePackageInfo(FramePackageInfo info){
		boolean retval = false;
		
		ContentValues values = new ContentValues();
		values.put(COLUM_THUMB_PATH, info.getThumbPath());
		values.put(COLUM_FILESIZE, info.getFilesize());
		values.put(COLUM_LANGAGE, info.getLangage());
		values.put(COLUM_EXPIRE_DATE, info.getExpireDate());
		values.put(COLUM_IS_DOWNLOADED, info.isDownloaded() ? 1: 0);
		values.put(COLUM_IS_PURCHASED, info.isPurchased() ? 1: 0);
		values.put(COLUM_IS_FREE, info.isFree() ? 1: 0);
		
		String[] whereArgs = new String[]{
			info.getPackageId()
		};
		
		long ret = mDb.update(TABLE_NAME, 
				values,
				COLUM_PACKAGE_ID + " = ?", 
				whereArgs);

		retval = (ret > 0);
		return retval;
	}

	protected void createPackageTable(SQLiteDatabase db)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append("(");
		sb.append(COLUM_PACKAGE_ID).append(" TEXT PRIMARY KEY,");
		sb.append(COLUM_PACKAGE_NAME).append(" TEXT NOT NULL,");
		sb.append(COLUM_PACKAGE_PASS).append(" TEXT NOT NULL,");
		sb.append(COLUM_THUMB_PATH).append(" TEXT,");
		sb.append(COLUM_EXPIRE_DATE).append(" INTEGER,");
		sb.append(COLUM_FILESIZE).append(" INTEGER,");
		sb.append(COLUM_LANGAGE).append(" TEXT,");
		sb.append(COLUM_IS_FREE).append(" INT,");
		// These defaults apply only when an insert omits the column; insertPackageInfo always sets
		// both.
		sb.append(COLUM_IS_PURCHASED).append(" INT default 0,");
		sb.append(COLUM_IS_DOWNLOADED).append(" INT default 0,");
		sb.append(COLUM_OPTION).append(" TEXT");
		
		sb.append(");");
	
		String queryStr = sb.toString();
		db.execSQL(queryStr);
	}

	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		createPackageTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		// The test is on newVersion, and every stored package row is lost when the table is
		// dropped.
		if (newVersion != 1)
		{
			db.execSQL("DROP TABLE IF EXISTS package");
			createPackageTable(db);
		}
	}
}
