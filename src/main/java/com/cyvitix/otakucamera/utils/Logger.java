/*
 * Sends every message to Android's Log under one tag. Each message starts with the calling class's
 * simple name and method, found from the stack. warm and warn do the same thing, and heap logs
 * used and maximum memory in KB.
 */
package com.cyvitix.otakucamera.utils;

import android.util.Log;

/**
 * The app's log: every line is tagged with the calling class and method.
 */
public class Logger {
	private static final String TAG = "OtakuCamera";

	private static String caller() {
		// Frame 0 is caller, frame 1 the Logger method and frame 2 its caller, so caller must be
		// called straight from a public Logger method.
		StackTraceElement e = new Throwable().getStackTrace()[2];
		String cls = e.getClassName();
		// Example: com.x.Foo calling from bar gives "Foo#bar".
		return cls.substring(cls.lastIndexOf('.') + 1) + "#" + e.getMethodName();
	}

	public static void start() {
		Log.d(TAG, caller() + " start");
	}

	public static void debug(String msg) {
		Log.d(TAG, caller() + " " + msg);
	}

	public static void warm(String msg) {
		Log.w(TAG, caller() + " " + msg);
	}

	public static void warm(Throwable t) {
		Log.w(TAG, caller(), t);
	}

	public static void warn(String msg) {
		Log.w(TAG, caller() + " " + msg);
	}

	public static void warn(Throwable t) {
		Log.w(TAG, caller(), t);
	}

	public static void err(Throwable t) {
		Log.e(TAG, caller(), t);
	}

	public static void error(String msg) {
		Log.e(TAG, caller() + " " + msg);
	}

	public static void error(String msg, Throwable t) {
		Log.e(TAG, caller() + " " + msg, t);
	}

	public static void heap() {
		Runtime rt = Runtime.getRuntime();
		// Used is total minus free; both are integer-divided by 1024, so values below 1 KB show as
		// 0.
		Log.d(TAG, caller() + " heap used " + (rt.totalMemory() - rt.freeMemory()) / 1024 + " KB of "
				+ rt.maxMemory() / 1024 + " KB");
	}
}
