/* Stand-in for the Facebook Android SDK's legacy API: see Facebook. */
package com.facebook.android;

public class DialogError extends Throwable {
	public DialogError(String message) {
		super(message);
	}
}
