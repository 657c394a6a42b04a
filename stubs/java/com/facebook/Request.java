/*
 * Stand-in for the Facebook Android SDK 3.0 pre-release: see Session. A request succeeds when its
 * session is open (and, for a publish, when publish_actions was granted); its callback runs on the
 * main thread. Nothing is sent anywhere.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Request {
	private final Session session;
	private final HttpMethod method;
	private final Callback callback;

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	/**
	 * graphPath and parameters are dropped; the SDK sends them to the Graph API.
	 */
	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.method = httpMethod;
		this.callback = callback;
	}

	public static Request newMeRequest(final Session session, final GraphUserCallback callback) {
		return new Request(session, "me", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(Response response) {
				GraphUser user = null;
				if (response.getError() == null) {
					// The name is made from the local id; the SDK fetches it from the Graph API.
					user = new GraphUser(session.getUserId(), "Facebook user " + session.getUserId());
				}
				callback.onCompleted(user, response);
			}
		});
	}

	public void executeAsync() {
		FacebookException error = null;
		if (session == null || !session.isOpened()) {
			error = new FacebookException("session is not open");
		} else if (method != HttpMethod.GET && !session.getPermissions().contains("publish_actions")) {
			error = new FacebookException("publish_actions not granted");
		}
		final Response response = new Response(error);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onCompleted(response);
				}
			}
		});
	}
}
