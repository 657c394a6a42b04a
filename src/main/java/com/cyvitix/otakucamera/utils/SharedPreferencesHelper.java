/*
 * Saves SharedPreferences edits without blocking the caller on every API level.
 */
package com.cyvitix.otakucamera.utils;

import android.content.SharedPreferences;
import android.os.Build;

public class SharedPreferencesHelper {
	/**
	 * Writes the edits without blocking the caller: apply from API 9, otherwise commit on its own
	 * thread.
	 */
	public static void persist(final SharedPreferences.Editor editor) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			editor.apply();
		} else {
			// Before API 9 Editor has no apply, so commit runs on a new thread and its result is
			// not checked.
			new Thread() {
				@Override
				public void run() {
					editor.commit();
				}
			}.start();
		}
	}
}
