/*
 * Stores and reads tag rows through a content provider using the context's ContentResolver. insert
 * writes one row per tag item, holding its value, display name and two image fields, plus a
 * caller-chosen label. The finders query by VALUE, by _id or for all rows, and rebuild Tag objects
 * by column position through getResult. They close their cursors, whereas getCursor leaves its
 * cursor for the caller to close.
 */
package com.cyvitix.otakucamera.ds.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.cyvitix.otakucamera.ds.columns.TagDataColumns;
import com.cyvitix.otakucamera.ds.entity.Tag;
import com.cyvitix.otakucamera.ds.provider.TagDataContentProvider;
import com.cyvitix.otakucamera.util.IOUtil;
import com.cyvitix.otakucamera.ws.response.WsResponseTagAll;

import java.util.ArrayList;

public class TagsAllDao {

	/**
	 * URI for the TAG path of the tag provider. The methods take their uri as a parameter instead
	 * of reading this constant.
	 */
	public static final Uri URI = Uri.parse("content://"
			+ TagDataContentProvider.AUTHORITY + "/TAG");
	Context context;

	public TagsAllDao(Context context) {
		this.context = context;
	}

	/**
	 * get all record
	 */
	public Cursor getCursor(Uri uri) {
		return context.getContentResolver().query(uri,
				TagDataColumns.PROJECTION, null, null, null);
	}

	/**
	 * delete all record
	 */
	public void deleteAll(Uri uri) {
		context.getContentResolver().delete(uri, null, null);
	}

	/**
	 * delete this tag record
	 * 
	 * @param tag
	 */
	public void deleteByTag(Uri uri, String tag) {
		// Removes only the rows inserted with the same label, with the label bound as a selection
		// argument.
		context.getContentResolver().delete(uri, "TAG=?",
				new String[] { tag });
	}

	/**
	 * insert transaction
	 * 
	 * @param tags
	 */
	public void insert(Uri uri,
			WsResponseTagAll.WsResponseTagAllTag tags, String tag) {
		ContentValues values;

		values = new ContentValues();
		values.put("VALUE", tags.valueText);
		values.put("DISPLAY_NAME", tags.displayNameText);
		// tags.image is dereferenced directly and must be non-null. Only its aptr and artr fields
		// are kept.
		values.put("PHOTO_APTR", tags.image.aptr);
		values.put("PHOTO_ARTR", tags.image.artr);
		values.put("TAG", tag);
		context.getContentResolver().insert(uri, values);
	}

	/**
	 * update transactions
	 * 
	 * @param tags
	 */
	public void update(Uri uri, Tag tags) {

	}

	/**
	 * find one record whose VALUE equals the given id
	 * 
	 * @param articleId
	 */
	public Tag findByArticleId(Uri uri, String articleId) {
		// Despite the parameter name, the value is compared with the VALUE column. It returns null
		// for no match and the first row for several.
		Cursor c = context.getContentResolver().query(uri,
				TagDataColumns.PROJECTION, "VALUE=?",
				new String[] { articleId }, null);
		try {
			Tag result = null;
			c.moveToFirst();
			int cnt = c.getCount();
			if (cnt == 0) {
				return result;
			}
			result = getResult(c);
			return result;
		} finally {
			IOUtil.closeQuietly(c);
		}
	}

	public Tag findById(Uri uri, String _id) {
		Cursor c = context.getContentResolver().query(uri,
				TagDataColumns.PROJECTION, "_id=?",
				new String[] { _id }, null);
		try {
			Tag result = null;
			c.moveToFirst();
			int cnt = c.getCount();
			if (cnt == 0) {
				return result;
			}
			result = getResult(c);
			return result;
		} finally {
			IOUtil.closeQuietly(c);
		}
	}

	/**
	 * Indexes 0 to 5 are positional and must follow the order of TagDataColumns.PROJECTION. The
	 * cursor must already sit on a row.
	 */
	private Tag getResult(Cursor c) {
		Tag result;
		result = new Tag();
		result._id = c.getString(0);
		result.valueText = c.getString(1);
		result.displayNameText = c
				.getString(2);
		result.aptrImages = c
				.getString(3);
		result.artrImages = c
				.getString(4);
		result.tag = c.getString(5);
		return result;
	}

	public ArrayList<Tag> find(Uri uri) {
		Cursor c = context.getContentResolver().query(uri,
				TagDataColumns.PROJECTION, null, null, null);

		try {
			ArrayList<Tag> resultList;
			// An empty result gives an empty list. Otherwise each of the getCount rows is mapped
			// in turn, advancing once per row.
			c.moveToFirst();
			int cnt = c.getCount();
			if (cnt == 0) {
				resultList = new ArrayList<Tag>(0);
				return resultList;
			}
			resultList = new ArrayList<Tag>(cnt);
			for (int i = 0; i < cnt; i++) {
				resultList.add(getResult(c));
				c.moveToNext();
			}
			return resultList;
		} finally {
			IOUtil.closeQuietly(c);
		}
	}

}
