/* Stand-in for the Facebook Android SDK 3.0 pre-release: see Session. The signed-in user. */
package com.facebook;

public class GraphUser {
	private final String id;
	private final String name;

	GraphUser(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
