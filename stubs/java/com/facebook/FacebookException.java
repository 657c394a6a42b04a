/* Stand-in for the Facebook Android SDK 3.0 pre-release: see Session. */
package com.facebook;

public class FacebookException extends RuntimeException {
	public FacebookException(String message) {
		super(message);
	}
}
