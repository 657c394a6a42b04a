/*
 * Base for records that wrap a JSON object and read its fields by key, turning missing or mistyped
 * values into null or a sentinel instead of exceptions. Subclasses give their key list through
 * getTags, and toString walks that list to dump each key and value. Java serialization stores the
 * JSON as text after the default fields and rebuilds the object when read.
 */
package com.sytevio.applicationmanager.datagram;

import com.sytevio.library.common.log.Logger;
import com.sytevio.library.helper.DateUtility;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 * ApplicationManagerDatagram ApplicationManagerJSONデータ基底クラス。
 * 共通で使用するフィールド等を保持する。
 * </pre>
 */
public abstract class ApplicationManagerDatagram implements Serializable {

	private static final long serialVersionUID = -4224625233854390371L;

	protected static final String Id = "_id";

	/** JSONObject is not Serializable, so it is written and read as its JSON text. */
	private transient JSONObject json;

	public ApplicationManagerDatagram(JSONObject aJSON) {
		json = aJSON;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		// readObject reads in this same order, so the two methods must change together.
		out.writeObject(json.toString());
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		try {
			json = new JSONObject((String) in.readObject());
		} catch (JSONException e) {
			// Malformed JSON text shows up as a serialization failure rather than a JSONException.
			throw new InvalidObjectException(e.getMessage());
		}
	}

	/**
	 * Returns null both when the key is absent and when DateUtility cannot parse the text.
	 */
	public Date getDate(String aName) {
		String s = this.getString(aName);
		Date d = null;
		if (s == null) {
			d = null;
		} else {
			try {
				d = DateUtility.getUTCDate(s);
			} catch (ParseException e) {
				Logger.warm(e);
			}
		}
		return d;
	}

	/**
	 * IDを取得。
	 * 
	 * @return ID
	 */
	public String getID() {
		Logger.start();
		return this.getString(Id);
	}

	public int getInt(String aTag) {
		int ret;
		try {
			ret = json.getInt(aTag);
		} catch (JSONException e) {
			Logger.warm(e);
			// Integer.MIN_VALUE marks an absent or non-numeric value, so callers must test for it
			// rather than for zero.
			ret = Integer.MIN_VALUE;
		}
		return ret;
	}

	public String getString(String aTag) {
		String ret;
		try {
			ret = json.getString(aTag);
		} catch (JSONException e) {
			Logger.warm(e);
			ret = null;
		}
		return ret;
	}

	/**
	 * タグ一覧を取得する。
	 * 
	 * @return タグ一覧
	 */
	protected abstract String[] getTags();

	@Override
	public String toString() {
		StringBuilder ret = new StringBuilder();
		// ダンプ
		for (String s : getTags()) {
			ret.append(s + ":" + this.getString(s) + "\n");
		}
		return ret.toString();
	}

}
