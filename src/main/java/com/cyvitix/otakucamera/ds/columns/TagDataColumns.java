/*
 * Names the TAG table and its five columns after _ID. ColumnId gives each name's index in
 * PROJECTION, from 0 for _ID to 5 for TAG, so a cursor queried with PROJECTION can be read by
 * position.
 */
package com.cyvitix.otakucamera.ds.columns;

import android.provider.BaseColumns;

public interface TagDataColumns extends BaseColumns{

	public static final String TABLE_NAME_TAG = "TAG";

	public static final String DEFAULT_SORT_ORDER = _ID;
	/**
	 * The order must match ColumnId; for example, PHOTO_APTR is fourth here, so its index is 3.
	 */
	public static final String[] PROJECTION =  new String[]{
		 _ID, 
		ColumnName.VALUE,
		ColumnName.DISPLAY_NAME,
		ColumnName.PHOTO_APTR,
		ColumnName.PHOTO_ARTR,
		ColumnName.TAG
	};

	public static final int ID_PATH_POSITION = 1;

	public interface ColumnName {
		public static final String VALUE = "VALUE";
		public static final String DISPLAY_NAME = "DISPLAY_NAME";
		public static final String PHOTO_APTR = "PHOTO_APTR";
		public static final String PHOTO_ARTR = "PHOTO_ARTR";
		public static final String TAG = "TAG";
	}
	public interface ColumnId {
		public static final int _ID = 0;
		public static final int VALUE = 1;
		public static final int DISPLAY_NAME = 2;
		public static final int PHOTO_APTR = 3;
		public static final int PHOTO_ARTR = 4;
		public static final int TAG = 5;
	}

}
