/*
 * Reads the locale of the current resource configuration to report whether it is Japanese and
 * which country code it carries.
 */
package com.cyvitix.otakucamera.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LocaleHelper {
	public static boolean isJapan(Context context) {
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        Locale locale = config.locale;

        // Matches only ja_JP or plain ja, so Japanese paired with any other country code returns
        // false.
        return locale.equals(Locale.JAPAN) || locale.equals(Locale.JAPANESE);
	}

	public static String getCountry(Context context) {
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        Locale locale = config.locale;

		return locale.getCountry();
	}
}
