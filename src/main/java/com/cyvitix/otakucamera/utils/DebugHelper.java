/*
 * Loads a timestamp from the bundled debug.properties asset into a singleton. getInstance returns
 * null until a call to initialize has opened and read that file; a read failure is only logged.
 */
package com.cyvitix.otakucamera.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class DebugHelper {
	private static DebugHelper instance = null;

	private long timestamp;

	public static DebugHelper getInstance() {
		return instance;
	}

	private DebugHelper() {
		this.timestamp = 0;
	}

	public static void initialize(Context context) {
		Resources res = context.getResources();
		AssetManager assets = res.getAssets();

		try {
			InputStream is = assets.open("debug.properties");
			Properties prop = new Properties();
			try {
				prop.load(is);
			} finally {
				is.close();
			}

			instance = new DebugHelper();

			try {
				// A missing timestamp key parses its default "0", and a non-numeric value is
				// swallowed, so either case leaves the value at 0 instead of failing
				// initialization.
				instance.timestamp = Long.parseLong(
						prop.getProperty("timestamp", "0"));
			} catch (NumberFormatException e) {
			}
		} catch (IOException e) {
			Logger.error("Failed to read debug.properties", e);
		}
	}

	public long getTimestamp() {
		return this.timestamp;
	}
}
