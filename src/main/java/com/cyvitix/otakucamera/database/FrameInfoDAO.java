/*
 * Keeps PNG frame images for packages: each frame's bytes go to an app-private file, and a row in
 * the "frame" table records its package, frame name, absolute path, language and color flag. One
 * shared instance is built by createDAOInstance, whose constructor opens a writable database;
 * getDataSource returns null until that has run. insertFrame checks the extension, writes the
 * file, then adds a row only if no row already holds the same absolute path. The finders turn rows
 * back into FrameInformation objects, and removeFramesByPackageName deletes each listed frame's
 * file and row. After close, open must run again before any query, because every query uses the
 * database handle.
 */
package com.cyvitix.otakucamera.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvitix.otakucamera.model.FrameInformation;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class FrameInfoDAO extends SQLiteOpenHelper {

	/**
	 * Buffer size shared by the input and output streams in writeFrameData.
	 */
	private static final int IO_BUFFER_SIZE = 8192;

	public static final String TABLE_NAME = "frame";
	public static final String COLUM_ID = "_id";
	public static final String COLUM_PACKAGE_ID = "packageName";
	public static final String COLUM_FRAME_NAME = "frameName";
	public static final String COLUM_PATH = "path";
	public static final String COLUM_LANGAGE = "lang";
	public static final String COLUM_IS_COLOR = "isColor";

	/**
	 * Shared instance; it stays null until the first createDAOInstance call.
	 */
	private static FrameInfoDAO instance = null;
	private static final String DB_NAME = "image.db";
	private static final int DB_VERSION = 2;
	/**
	 * Set by open and cleared by close; queries dereference it directly.
	 */
	private SQLiteDatabase mDb = null;
	/**
	 * Used for the files directory and openFileOutput; it is the context from the first
	 * createDAOInstance call.
	 */
	private Context mContext = null;

	/**
	 * Thrown by insertFrame before anything is written when the name does not end in ".png".
	 */
	public class InvalidExtensionException extends Exception
	{
		private static final long serialVersionUID = 1L;
		public InvalidExtensionException(String msg)
		{
			super(msg);
		}
	}
	
	/**
	 * Wraps file write failures and failed row inserts in insertFrame.
	 */
	public class FrameInsertionErrorException extends Exception
	{
		private static final long serialVersionUID = 1L;
		public FrameInsertionErrorException(String msg)
		{
			super(msg);
		}
	}
	
	private FrameInfoDAO(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		mContext = context;
		open();
	}

	/**
	 * The lock lets only one constructor run even if first calls race; later calls ignore their
	 * context and return the existing instance.
	 */
	public static final FrameInfoDAO createDAOInstance(Context context) {
		synchronized (FrameInfoDAO.class) {
			if (instance == null)
				instance = new FrameInfoDAO(context);
		}
		return instance;
	}

	public static final FrameInfoDAO getDataSource() {
		return instance;
	}

	/**
	 * Case-sensitive test, so "a.PNG" is rejected; a null name throws NullPointerException.
	 */
	private static boolean checkFileExtention(String filename)
	{
		boolean retval = false;
		if (filename.endsWith(".png"))
		{
			return true;
		}
		return retval;
	}
	
	public void close() {
		if (mDb != null) {
			mDb.close();
			mDb = null;
		}
	}

	@Deprecated
	public ArrayList<FrameInformation> findAllFrameList()
	{
		ArrayList<FrameInformation> frameList = new ArrayList<FrameInformation>();

		String columns[] = new String[]{ COLUM_ID, COLUM_PACKAGE_ID, COLUM_FRAME_NAME, COLUM_PATH, COLUM_LANGAGE, COLUM_IS_COLOR };
		// The indexes read below follow the columns array; index 0 (_id) is never read.
		Cursor cursor = mDb.query(TABLE_NAME, columns, null, null, null, null, null);
		while (cursor.moveToNext()) {
			FrameInformation info = new FrameInformation(
					cursor.getString(1),
					cursor.getString(2),
					cursor.getString(3),
					cursor.getString(4),
					cursor.getInt(5) >0 ? true : false
					);
			frameList.add(info);
		}
		cursor.close();
		cursor = null;
		return frameList;
	}

	/**
	 * Returns the imgNumber-th row of this package, counting from zero in query order, which has
	 * no ORDER BY. For example, 2 skips two rows and builds the third. It returns null when there
	 * are too few rows or imgNumber is negative, because cnt then never reaches 0.
	 */
	public FrameInformation findFrame(String packagename, int imgNumber){
		
		String columns[] = new String[]{ COLUM_ID, COLUM_PACKAGE_ID, COLUM_FRAME_NAME, COLUM_PATH, COLUM_LANGAGE, COLUM_IS_COLOR };
		String selection = COLUM_PACKAGE_ID + "= ?";
		String selectionArgs[] = new String[]{ String.valueOf(packagename) };
		
		Cursor cursor = mDb.query(TABLE_NAME, columns, selection, selectionArgs, null, null, null);
		int cnt = imgNumber;
		FrameInformation info = null;
		while (cursor.moveToNext()) {
			if (cnt == 0)
			{
				info = new FrameInformation(
						cursor.getString(1),
						cursor.getString(2),
						cursor.getString(3),
						cursor.getString(4),
						cursor.getInt(5) >0 ? true : false
						);
				break;
			}
			else
			{
				cnt--;
			}
		}
		cursor.close();
		return info;
	}
	
	public ArrayList<FrameInformation> findFrameList(String packagename){
		ArrayList<FrameInformation> frameList = new ArrayList<FrameInformation>();

		String columns[] = new String[]{ COLUM_ID, COLUM_PACKAGE_ID, COLUM_FRAME_NAME, COLUM_PATH, COLUM_LANGAGE, COLUM_IS_COLOR };
		String selection = COLUM_PACKAGE_ID + "= ?";
		String selectionArgs[] = new String[]{ String.valueOf(packagename) };
		
		Cursor cursor = mDb.query(TABLE_NAME, columns, selection, selectionArgs, null, null, null);
		while (cursor.moveToNext()) {
			FrameInformation info = new FrameInformation(
					cursor.getString(1),
					cursor.getString(2),
					cursor.getString(3),
					cursor.getString(4),
					cursor.getInt(5) >0 ? true : false
					);
			frameList.add(info);
		}
		cursor.close();
		cursor = null;
		return frameList;
	}

	public String getFrameFilePath(String packageId, String filename, String langage)
	{
		// Example: ("pkg", "a.png", "ja") gives "pkg_ja_a.png", a bare name inside the app's files
		// directory.
		String retval = packageId + "_" + langage + "_" + filename;
		return retval;
	}
	
	public String getFrameFilePathRoot(Context context)
	{
		// The trailing separator lets getFrameFilePath's result be appended directly.
		String retval = context.getFilesDir().getAbsolutePath()+File.separator;
		return retval;
	}
	
	/**
	 * Compares against the exact absolute path stored in COLUM_PATH, which the table declares
	 * UNIQUE.
	 */
	private boolean hasSameFile(String path) {
		int count = 0;
		String columns[] = new String[] { COLUM_ID, COLUM_PATH };
		String selection = COLUM_PATH + "= ?";
		String selectionArgs[] = new String[] { String.valueOf(path) };

		Cursor cursor = mDb.query(TABLE_NAME, columns, selection, selectionArgs, null,
				null, null);
		count = cursor.getCount();
		cursor.close();
		cursor = null;
		return count != 0;
	}
	
	
	public void insertFrame(String packageId, String fileName, String langage, boolean isColor, InputStream is)
			throws InvalidExtensionException, FrameInsertionErrorException 
	{
		if (checkFileExtention(fileName) == false)
		{
			//throw but do not insert;
		    throw new InvalidExtensionException(fileName+" is not PNG");
		}
		
		String filepath = getFrameFilePath(packageId, fileName, langage);

		// The row stores the absolute path, but writeFrameData gets the bare name, because
		// openFileOutput only accepts a name inside the files directory.
		String absFilePath = this.getFrameFilePathRoot(mContext) + filepath;
		try {
			// The file is written before the duplicate check, so inserting the same frame again
			// overwrites the file and keeps the existing row.
			writeFrameData(filepath, is);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new FrameInsertionErrorException("error in insertFrame"+filepath);
		} catch (IOException e) {
			e.printStackTrace();
			throw new FrameInsertionErrorException("error in insertFrame"+filepath);
		}
		
		// A duplicate path is silently accepted: no insert and no exception.
		boolean hasFile = hasSameFile(absFilePath);
		if (!hasFile)
		{
			ContentValues values = new ContentValues();
			values.put(COLUM_PACKAGE_ID, packageId);
			values.put(COLUM_FRAME_NAME, fileName);
			values.put(COLUM_PATH, absFilePath);
			values.put(COLUM_LANGAGE, langage);
			values.put(COLUM_IS_COLOR, isColor);
			
			long res = mDb.insert(TABLE_NAME, null, values);
			// insert reports failure as -1 rather than throwing; the written file stays on disk.
			if (res == -1)
			{
				throw new FrameInsertionErrorException("error in insertFrame"+absFilePath);
			}
		}
	}

	public void open() {
		if (mDb == null) {
			mDb = getWritableDatabase();
		}
	}
	
	private boolean removeFrame(Context context, FrameInformation frameInfo)
	{
		boolean retval = false;
		
		// This is the absolute path that insertFrame stored.
		File file = new File(frameInfo.getPath());
		boolean isDeleted = file.delete();
		// Deletes every row with this package and frame name, whatever its language, while only
		// this row's file is deleted.
		int cnt = mDb.delete(TABLE_NAME, 
							FrameInfoDAO.COLUM_PACKAGE_ID+"= ? and " + FrameInfoDAO.COLUM_FRAME_NAME + " = ?",
							new String[] { frameInfo.getPackageName(), frameInfo.getFrameName()});
		// Counts as removed if either the file or at least one row went away.
		if(cnt > 0 || isDeleted)
		{
			retval = true;
		}
		return retval;
	}
	
	public void removeFramesByPackageName(String packageName)
	{
		// The list is read first, so its cursor is closed before any deletes run; removeFrame
		// results are ignored.
		ArrayList<FrameInformation> frameList = findFrameList(packageName);
		for(FrameInformation frameInfo : frameList)
		{
			removeFrame(mContext, frameInfo);
		}
	}
	  
	private void writeFrameData(String file_name, InputStream is) throws IOException, FileNotFoundException
	{
	    // MODE_PRIVATE replaces any existing file with the same name.
	    OutputStream output = mContext.openFileOutput(file_name, Context.MODE_PRIVATE);
	    
	    BufferedInputStream in = new BufferedInputStream(is, IO_BUFFER_SIZE);
        final BufferedOutputStream out = new BufferedOutputStream(output, IO_BUFFER_SIZE);
        
        int b = 0;
        try {
            // Copies one byte at a time; the buffers keep this from reaching the underlying
            // streams for each byte.
            while ((b = in.read()) != -1) {
                out.write(b);
            }
        } finally {
            if (out != null) out.close();
            if (in != null)  in.close();
            if (is != null) is.close();
        }
	}

	private void createFrameTable(SQLiteDatabase db)
	{
		// create table
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append("(");
		sb.append(COLUM_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append(COLUM_PACKAGE_ID).append(" TEXT NOT NULL,");
		sb.append(COLUM_FRAME_NAME).append(" TEXT NOT NULL,");
		// UNIQUE on path is the constraint behind the hasSameFile duplicate check.
		sb.append(COLUM_PATH).append(" TEXT NOT NULL UNIQUE,");
		sb.append(COLUM_LANGAGE).append(" TEXT,");
		sb.append(COLUM_IS_COLOR).append(" INT");
		sb.append(");");
		
		String queryStr = sb.toString();
		db.execSQL(queryStr);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		createFrameTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		// Only version-1 databases are rebuilt; dropping the table discards every frame row, while
		// the image files stay on disk.
		if (oldVersion == 1)
		{
			db.execSQL("DROP TABLE IF EXISTS frame");
			createFrameTable(db);
		} 
	}
}
