/*
 * Tells whether a timestamp lies outside the active window, whose start depends on a Japan locale.
 * Both bounds count as inside.
 */
package com.cyvitix.otakucamera.kyary;

import android.content.Context;

import com.cyvitix.otakucamera.utils.LocaleHelper;

public class KyaryHelper {

	public static long startAt(Context c) {
		return LocaleHelper.isJapan(c) ? KyaryConstants.START_JAPAN : KyaryConstants.START;
	}

	public static boolean isExpired(Context c, long timestamp) {
		return (timestamp < startAt(c)) || (timestamp > KyaryConstants.FINISH);
	}

}
