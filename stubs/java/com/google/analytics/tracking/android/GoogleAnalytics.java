/*
 * Stand-in for Google Analytics v2 (an analytics service, not served): a plain stand-in that
 * accepts the calls the app makes and sends nothing.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics {
	private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

	public static GoogleAnalytics getInstance(Context context) {
		return INSTANCE;
	}

	public Tracker getTracker(String trackingId) {
		// Fresh tracker per call; the id is ignored.
		return new Tracker();
	}
}
