/*
 * Thin wrappers over the app's default SharedPreferences: getters return the given default, or
 * null for strings, and setters commit at once.
 */
package com.cyvitix.otakucamera.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * アプリ設定 (the default shared preferences)
 */
public class PreferenceUtil {

	private static SharedPreferences prefs(Context context) {
		// The default file is shared by the whole package, so keys must not clash with other users
		// of it.
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/** null when unset */
	public static String getString(Context context, String key) {
		return prefs(context).getString(key, null);
	}

	public static void putString(Context context, String key, String value) {
		// commit writes synchronously on the calling thread, unlike
		// SharedPreferencesHelper.persist.
		prefs(context).edit().putString(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}
}
