/*
 * Keeps frame package records in one SQLite table, reached through a single shared instance of
 * this helper. createDAOInstance must run once before getDataSource returns a usable object. Its
 * constructor opens a writable database and keeps it in mDb, which every query and write goes
 * through until close clears it. Reads turn cursor rows into FramePackageInformation objects, and
 * writes store each boolean as the integer 1 or 0. findValidPackageInfo starts from
 * findDownloadedPackageInfo, moves ids containing "default" to the front, then drops entries that
 * are not enabled or not selectable.
 */
package com.cyvitix.otakucamera.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvitix.otakucamera.model.FramePackageInformation;

import java.util.ArrayList;

public class FramePackageInfoDAO extends SQLiteOpenHelper {

    /**
     * Writable handle set by open() and cleared by close(); every query method reads it, so open()
     * must run again after close() before any further query.
     */
    private SQLiteDatabase mDb = null;
    /**
     * Shared instance, created lazily under the class lock in createDAOInstance and read without a
     * lock by getDataSource.
     */
    private static FramePackageInfoDAO instance = null;
    private Context mContext = null;

    // データベースのバージョン
    private static final int DB_VERSION = 70100;
    // データベースのファイル名
    private static final String DB_NAME = "package.db";

    // テーブル名
    public static final String TABLE_NAME = "package";
    public static final String COLUM_PACKAGE_ID = "packageId";
    public static final String COLUM_PACKAGE_NAME = "packageName";
    public static final String COLUM_PACKAGE_PASS = "password";
    public static final String COLUM_FILESIZE = "filesize";
    public static final String COLUM_EXPIRE_DATE = "expire";
    public static final String COLUM_LANGAGE = "lang";
    public static final String COLUM_THUMB_PATH = "thumbPath";
    public static final String COLUM_IS_DOWNLOADED = "isDownloaded";
    public static final String COLUM_IS_PURCHASED = "isPurchased";
    public static final String COLUM_IS_FREE = "isFree";
    public static final String COLUM_OPTION = "option";
    public static final String COLUM_IS_SELECTABLE = "is_selectable";

    /**
     * Private, so instances come only from createDAOInstance; calling open() here runs onCreate or
     * onUpgrade as soon as the file is first accessed.
     */
    private FramePackageInfoDAO(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
        open();
    }

    /**
     * Builds the instance on the first call only; later calls ignore their context argument and
     * return the existing object.
     */
    public static final FramePackageInfoDAO createDAOInstance(Context context) {
        synchronized (FramePackageInfoDAO.class) {
            if (instance == null) {
                instance = new FramePackageInfoDAO(context);
            }
        }
        return instance;
    }

    /**
     * Returns null until createDAOInstance has run at least once.
     */
    public static final FramePackageInfoDAO getDataSource() {
        return instance;
    }

    /**
     * IF NOT EXISTS makes this harmless when the table already exists, which is why onUpgrade
     * drops the table first. is_selectable defaults to 1, so rows inserted without it count as
     * selectable.
     */
    protected void createPackageTable(SQLiteDatabase db) {

        StringBuilder queryStr = new StringBuilder();

        queryStr.append("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(");
        queryStr.append(COLUM_PACKAGE_ID + " TEXT PRIMARY KEY,");
        queryStr.append(COLUM_PACKAGE_NAME + " TEXT NOT NULL,");
        queryStr.append(COLUM_PACKAGE_PASS + " TEXT NOT NULL,");
        queryStr.append(COLUM_EXPIRE_DATE + " INTEGER,");
        queryStr.append(COLUM_FILESIZE + " INTEGER,");
        queryStr.append(COLUM_LANGAGE + " TEXT,");
        queryStr.append(COLUM_IS_FREE + " INT,");
        queryStr.append(COLUM_IS_PURCHASED + " INT default 0,");
        queryStr.append(COLUM_IS_DOWNLOADED + " INT default 0,");
        queryStr.append(COLUM_OPTION + " TEXT,");
        queryStr.append(COLUM_IS_SELECTABLE + " INT NOT NULL DEFAULT 1");
        queryStr.append(");");

        db.execSQL(queryStr.toString());
    }

    /**
     * Reads all rows with ten columns each and turns each flag column into true when its value is
     * greater than zero.
     */
    public ArrayList<FramePackageInformation> findAllPackageInfo() {

        String[] columns = {
                COLUM_PACKAGE_ID,
                COLUM_PACKAGE_NAME,
                COLUM_PACKAGE_PASS,
                COLUM_FILESIZE,
                COLUM_EXPIRE_DATE,
                COLUM_LANGAGE,
                COLUM_IS_DOWNLOADED,
                COLUM_IS_FREE,
                COLUM_IS_PURCHASED,
                COLUM_IS_SELECTABLE,
        };

        // No selection, grouping or ordering, so the rows come back in SQLite's unspecified order.
        Cursor c = mDb.query(
                TABLE_NAME,
                columns,
                null,
                null,
                null,
                null,
                null);

        // Column indexes are resolved by name once, before the loop, rather than on every row.
        int idxPackageId = c.getColumnIndex(COLUM_PACKAGE_ID);
        int idxPackageName = c.getColumnIndex(COLUM_PACKAGE_NAME);
        int idxPakcagePass = c.getColumnIndex(COLUM_PACKAGE_PASS);
        int idxSize = c.getColumnIndex(COLUM_FILESIZE);
        int idxExpire = c.getColumnIndex(COLUM_EXPIRE_DATE);
        int idxLang = c.getColumnIndex(COLUM_LANGAGE);
        int idxDownload = c.getColumnIndex(COLUM_IS_DOWNLOADED);
        int idxIsFree = c.getColumnIndex(COLUM_IS_FREE);
        int idxIsPurchased = c.getColumnIndex(COLUM_IS_PURCHASED);
        int idxIsSelectable = c.getColumnIndex(COLUM_IS_SELECTABLE);

        ArrayList<FramePackageInformation> packageList = new ArrayList<>();

        while(c.moveToNext()) {

            FramePackageInformation info = new FramePackageInformation();
            info.setPackageId(c.getString(idxPackageId));
            info.setPackageName(c.getString(idxPackageName));
            info.setPassword(c.getString(idxPakcagePass));
            info.setFilesize(c.getInt(idxSize));
            info.setExpireDate(c.getLong(idxExpire));
            info.setLangage(c.getString(idxLang));
            info.setDownloaded(c.getInt(idxDownload) > 0);
            info.setFree(c.getInt(idxIsFree) > 0);
            info.setPurchased(c.getInt(idxIsPurchased) > 0);
            info.setSelectable(c.getInt(idxIsSelectable) > 0);

            packageList.add(info);
        }

        c.close();

        return packageList;
    }

    /**
     * Returns only rows whose isDownloaded column matches 1, with a reduced projection. Password
     * is set to an empty string and free to false rather than read, and size, purchased and
     * downloaded are not set on the result.
     */
    public ArrayList<FramePackageInformation> findDownloadedPackageInfo() {

        String[] columns = {
                COLUM_PACKAGE_ID,
                COLUM_PACKAGE_NAME,
                COLUM_EXPIRE_DATE,
                COLUM_LANGAGE,
                COLUM_IS_SELECTABLE,
        };

        // SQLite applies the column's integer affinity to the bound text "1", so it matches rows
        // storing the integer 1; insertPackageInfo only ever writes 1 or 0.
        String[] whereArgs = { "1" };
        Cursor c = mDb.query(
                TABLE_NAME,
                columns,
                COLUM_IS_DOWNLOADED + "= ?",
                whereArgs,
                null,
                null,
                null,
                null);

        int idxPackageId = c.getColumnIndex(COLUM_PACKAGE_ID);
        int idxPackageName = c.getColumnIndex(COLUM_PACKAGE_NAME);
        int idxExpire = c.getColumnIndex(COLUM_EXPIRE_DATE);
        int idxLang = c.getColumnIndex(COLUM_LANGAGE);
        int idxIsSelectable = c.getColumnIndex(COLUM_IS_SELECTABLE);

        ArrayList<FramePackageInformation> packageList = new ArrayList<FramePackageInformation>();

        while(c.moveToNext()) {

            FramePackageInformation info = new FramePackageInformation();
            info.setPackageId(c.getString(idxPackageId));
            info.setPackageName(c.getString(idxPackageName));
            info.setPassword("");
            info.setFree(false);
            info.setExpireDate(c.getLong(idxExpire));
            info.setLangage(c.getString(idxLang));
            info.setSelectable(c.getInt(idxIsSelectable) > 0);

            packageList.add(info);
        }

        c.close();

        return packageList;
    }

    /**
     * Looks up one package by its primary key and returns null when no row matches.
     */
    public FramePackageInformation findPackageInfo(String packageId) {

        String[] columns = {
                COLUM_PACKAGE_ID,
                COLUM_PACKAGE_NAME,
                COLUM_PACKAGE_PASS,
                COLUM_FILESIZE,
                COLUM_EXPIRE_DATE,
                COLUM_LANGAGE,
                COLUM_IS_DOWNLOADED,
                COLUM_IS_FREE,
                COLUM_IS_PURCHASED,
                COLUM_IS_SELECTABLE,
        };

        String[] whereArgs = { packageId };
        String limit = "1";
        Cursor c = mDb.query(
                TABLE_NAME,
                columns,
                COLUM_PACKAGE_ID + "= ?",
                whereArgs,
                null,
                null,
                null,
                limit);


        // Checked before moveToFirst, so an empty result never reaches the column reads below.
        if (c.getCount() == 0) {
            c.close();
            return null;
        }

        c.moveToFirst();

        int idxPackageId = c.getColumnIndex(COLUM_PACKAGE_ID);
        int idxPackageName = c.getColumnIndex(COLUM_PACKAGE_NAME);
        int idxPakcagePass = c.getColumnIndex(COLUM_PACKAGE_PASS);
        int idxSize = c.getColumnIndex(COLUM_FILESIZE);
        int idxExpire = c.getColumnIndex(COLUM_EXPIRE_DATE);
        int idxLang = c.getColumnIndex(COLUM_LANGAGE);
        int idxDownload = c.getColumnIndex(COLUM_IS_DOWNLOADED);
        int idxIsFree = c.getColumnIndex(COLUM_IS_FREE);
        int idxIsPurchased = c.getColumnIndex(COLUM_IS_PURCHASED);
        int idxIsSelectable = c.getColumnIndex(COLUM_IS_SELECTABLE);
        boolean isFree = (c.getInt(idxIsFree) > 0) ? true : false;

        FramePackageInformation info = new FramePackageInformation();
        info.setPackageId(c.getString(idxPackageId));
        info.setPackageName(c.getString(idxPackageName));
        info.setPassword(c.getString(idxPakcagePass));
        info.setFree(isFree);
        info.setFilesize(c.getInt(idxSize));
        info.setExpireDate(c.getLong(idxExpire));
        info.setLangage(c.getString(idxLang));
        info.setDownloaded(c.getInt(idxDownload) > 0);
        info.setPurchased(c.getInt(idxIsPurchased) > 0);
        info.setSelectable(c.getInt(idxIsSelectable) > 0);

        c.close();

        return info;
    }

    /**
     * Order is kept from SortByDefaultOrNot: "default" packages first, then the others, each group
     * in query order.
     */
    public ArrayList<FramePackageInformation> findValidPackageInfo() {

        ArrayList<FramePackageInformation> dlPkg = findDownloadedPackageInfo();
        dlPkg = SortByDefaultOrNot(dlPkg);

        // i advances only when nothing was removed, because remove(i) shifts the next element into
        // slot i. For [a, b, c] with b disabled, i stays at 1 after b is removed and then reads c.
        for (int i = 0; i < dlPkg.size();) {
            FramePackageInformation info = dlPkg.get(i);
            if (!info.isEnable() || !info.isSelectable()) {
                dlPkg.remove(i);
            } else {
                i++;
            }
        }

        return dlPkg;
    }

    /**
     * Checks for the id first, so an existing package returns false instead of being overwritten.
     * The option and thumbPath columns are not written. An exception from insert, or its -1
     * result, also gives false.
     */
    public boolean insertPackageInfo(FramePackageInformation info) {

        if (findPackageInfo(info.getPackageId()) != null) {
            return false;
        }

        ContentValues values = new ContentValues();

        values.put(COLUM_PACKAGE_ID, info.getPackageId());
        values.put(COLUM_PACKAGE_NAME, info.getPackageName());
        values.put(COLUM_PACKAGE_PASS, info.getPassword());
        values.put(COLUM_FILESIZE, info.getFilesize());
        values.put(COLUM_LANGAGE, info.getLangage());
        values.put(COLUM_EXPIRE_DATE, info.getExpireDateTime());
        values.put(COLUM_IS_DOWNLOADED, (info.isDownloaded() ? 1 : 0));
        values.put(COLUM_IS_PURCHASED, (info.isPurchased() ? 1 : 0));
        values.put(COLUM_IS_FREE, (info.isFree() ? 1 : 0));
        values.put(COLUM_IS_SELECTABLE, (info.isSelectable() ? 1 : 0));

        try {
            long count = mDb.insert(TABLE_NAME, null, values);
            if(count != -1) {
                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Acquires a database only when none is held, so repeated calls reuse the same handle.
     */
    public void open() {
        if (mDb == null) {
            mDb = this.getWritableDatabase();
        }
    }

    /**
     * Closes the held handle and clears mDb so that open() can acquire a new one; a second call
     * does nothing.
     */
    @Override
    public void close() {
        if (mDb != null) {
            mDb.close();
            mDb = null;
        }
    }

    /**
     * Returns true when at least one row with this id was deleted, and false for an unknown id.
     */
    public boolean removePackageInfo(String packageId) {

        String[] whereArgs = { packageId };
        int ret = mDb.delete(
                TABLE_NAME,
                COLUM_PACKAGE_ID + "= ?",
                whereArgs);
        return ret > 0 ? true : false;
    }

    /**
     * Writes only size, language, expiry and the downloaded, purchased and free flags; name,
     * password and selectable keep their stored values. Returns false when no row has this id.
     */
    public boolean updatePackageInfo(FramePackageInformation info) {
        ContentValues values = new ContentValues();

        values.put(COLUM_FILESIZE, info.getFilesize());
        values.put(COLUM_LANGAGE, info.getLangage());
        values.put(COLUM_EXPIRE_DATE, info.getExpireDateTime());
        values.put(COLUM_IS_DOWNLOADED, (info.isDownloaded() ? 1 : 0));
        values.put(COLUM_IS_PURCHASED, (info.isPurchased() ? 1 : 0));
        values.put(COLUM_IS_FREE, (info.isFree() ? 1 : 0));

        String whereStr = COLUM_PACKAGE_ID + " = ?";
        String[] whereArgs = new String[] {info.getPackageId()};
        long count = mDb.update(TABLE_NAME, values, whereStr, whereArgs);

        return (count > 0);
    }

    /**
     * Two passes make a stable partition: ids [x, default_a, y] become [default_a, x, y]. The
     * match is a case-sensitive substring anywhere in the id.
     */
    private ArrayList<FramePackageInformation> SortByDefaultOrNot(ArrayList<FramePackageInformation> infos) {
        ArrayList<FramePackageInformation> sorted = new ArrayList<FramePackageInformation>();
        for (FramePackageInformation info : infos ) {
            if (info.getPackageId().indexOf("default") != -1) {
                sorted.add(info);
            }
        }
        for (FramePackageInformation info : infos ) {
            if (info.getPackageId().indexOf("default") == -1) {
                sorted.add(info);
            }
        }
        return sorted;
    }

    /**
     * Called by SQLiteOpenHelper when the database file is first created.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createPackageTable(db);
    }

    /**
     * Only stores older than version 2 are changed: their table and rows are dropped and recreated
     * empty. Newer stores keep their data and schema as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // version2未満は問答無用で作り直し
        if (oldVersion < 2) {
            StringBuilder sql = new StringBuilder();
            sql.append("DROP TABLE IF EXISTS " + TABLE_NAME);
            db.execSQL(sql.toString());
            createPackageTable(db);
        }
    }
}
