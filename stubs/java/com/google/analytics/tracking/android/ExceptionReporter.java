/*
 * Stand-in for Google Analytics v2 (an analytics service, not served): a plain stand-in that
 * accepts the calls the app makes and sends nothing.
 */
package com.google.analytics.tracking.android;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {
	private final Thread.UncaughtExceptionHandler original;

	public ExceptionReporter(Thread.UncaughtExceptionHandler original) {
		this.original = original;
	}

	public void setExceptionParser(ExceptionParser parser) {
	}

	@Override
	public void uncaughtException(Thread thread, Throwable t) {
		// Just chains on; the real one reports it first.
		if (original != null) {
			original.uncaughtException(thread, t);
		}
	}
}
