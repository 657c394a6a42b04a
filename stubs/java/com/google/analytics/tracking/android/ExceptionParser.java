/*
 * Stand-in for Google Analytics v2 (an analytics service, not served): a plain stand-in that
 * accepts the calls the app makes and sends nothing.
 */
package com.google.analytics.tracking.android;

public interface ExceptionParser {
	String getDescription(String threadName, Throwable t);
}
