/*
 * Builds the one-line crash text sent to Google Analytics, from the innermost cause, its top frame
 * and the thread.
 */
package com.cyvitix.otakucamera.util;

import com.google.analytics.tracking.android.ExceptionParser;

/**
 * Describes an uncaught exception for Google Analytics: the root cause's class and message, where it
 * was thrown, and the thread, e.g. "java.lang.NullPointerException: x (@Foo:bar:12) {main}".
 */
public class AnalyticsExceptionParser implements ExceptionParser {

	@Override
	public String getDescription(String threadName, Throwable t) {
		Throwable cause = t;
		// Throwable.getCause returns null at the end of the chain, so this stops at the innermost
		// exception.
		while (cause.getCause() != null) {
			cause = cause.getCause();
		}
		StringBuilder sb = new StringBuilder(cause.toString());
		StackTraceElement[] trace = cause.getStackTrace();
		// When the stack trace is empty, the location part is left out and only the thread
		// follows.
		if (trace.length > 0) {
			sb.append(" (@").append(trace[0].getClassName()).append(':').append(trace[0].getMethodName())
					.append(':').append(trace[0].getLineNumber()).append(')');
		}
		return sb.append(" {").append(threadName).append('}').toString();
	}
}
