/*
 * Stand-in for Google Analytics v2 (an analytics service, not served): a plain stand-in that
 * accepts the calls the app makes and sends nothing.
 */
package com.google.analytics.tracking.android;

public class Tracker {
	public void trackEvent(String category, String action, String label, Long value) {
	}

	public void sendEvent(String category, String action, String label, Long value) {
	}

	public void sendView(String screen) {
	}
}
