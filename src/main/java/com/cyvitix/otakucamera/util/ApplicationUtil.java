/*
 * Two static checks on the running app: whether this build is debuggable, and whether NetUtil sees
 * a connected network.
 */
package com.cyvitix.otakucamera.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import asia.abeja.utils.NetUtil;

/**
 * アプリケーション情報
 */
public class ApplicationUtil {

	/** true when the app is built debuggable */
	public static boolean isDebuggable(Context context) {
		// The flag comes from android:debuggable, which debug builds set.
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/** true when a network is connected */
	public static boolean isConnected(Context context) {
		return NetUtil.isConnected(context);
	}
}
