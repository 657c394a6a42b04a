/*
 * Stand-in for the Facebook Android SDK 3.0 pre-release (a sign-in service, not served in this form):
 * a plain stand-in. Opening a session signs a local user in at once; the session keeps its state and
 * token across saveSession/restoreSession.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Session {
	private static final String KEY_STATE = "com.facebook.Session.state";
	private static final String KEY_TOKEN = "com.facebook.Session.token";
	private static final String KEY_USER_ID = "com.facebook.Session.userId";
	private static int lastUserId = 0;
	private static Session activeSession;

	private SessionState state = SessionState.CREATED;
	private String accessToken;
	private String userId;
	private List<String> permissions = new ArrayList<String>();

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		private List<String> permissions = new ArrayList<String>();
		private StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions = permissions;
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/** The tokenCachingStrategy is not used by this stand-in (callers pass null). */
	public static Session restoreSession(Context context, Object tokenCachingStrategy, StatusCallback callback, Bundle bundle) {
		// The callback is ignored, and permissions come back empty because saveSession stores
		// none; the SDK's restored session keeps both.
		if (bundle == null || bundle.getString(KEY_STATE) == null) {
			return null;
		}
		Session session = new Session(context);
		session.state = SessionState.valueOf(bundle.getString(KEY_STATE));
		session.accessToken = bundle.getString(KEY_TOKEN);
		session.userId = bundle.getString(KEY_USER_ID);
		return session;
	}

	public static void saveSession(Session session, Bundle bundle) {
		bundle.putString(KEY_STATE, session.state.name());
		bundle.putString(KEY_TOKEN, session.accessToken);
		bundle.putString(KEY_USER_ID, session.userId);
	}

	/** No login screen is ever started, so no result is this session's. */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	/** The sign-in: the user grants the asked permissions at once. */
	public void openForPublish(OpenRequest request) {
		synchronized (Session.class) {
			userId = String.valueOf(++lastUserId);
		}
		accessToken = UUID.randomUUID().toString();
		permissions = request.permissions;
		state = SessionState.OPENED;
		if (request.callback != null) {
			request.callback.call(this, state, null);
		}
	}

	public boolean isOpened() {
		return state == SessionState.OPENED;
	}

	public boolean isClosed() {
		return state == SessionState.CLOSED;
	}

	public void closeAndClearTokenInformation() {
		// Only state and token change here; the SDK's close also notifies the session's status
		// callbacks.
		state = SessionState.CLOSED;
		accessToken = null;
	}

	public String getAccessToken() {
		return accessToken;
	}

	List<String> getPermissions() {
		return permissions;
	}

	String getUserId() {
		return userId;
	}
}
