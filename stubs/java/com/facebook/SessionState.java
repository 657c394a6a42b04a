/* Stand-in for the Facebook Android SDK 3.0 pre-release: see Session. */
package com.facebook;

public enum SessionState {
	CREATED, OPENED, CLOSED
}
