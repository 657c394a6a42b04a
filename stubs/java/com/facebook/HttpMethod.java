/* Stand-in for the Facebook Android SDK 3.0 pre-release: see Session. */
package com.facebook;

public enum HttpMethod {
	GET, POST
}
