/* Stand-in for the Facebook Android SDK 3.0 pre-release: see Session. */
package com.facebook;

public class Response {
	private final FacebookException error;

	Response(FacebookException error) {
		this.error = error;
	}

	public FacebookException getError() {
		return error;
	}
}
