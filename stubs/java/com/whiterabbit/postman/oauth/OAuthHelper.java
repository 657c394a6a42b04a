/*
 * Stand-in for the PostMan OAuth library (com.whiterabbit.postman; Path's sign-in, not served): a plain
 * stand-in. Signing in to a registered service succeeds at once: a local token is kept in the app's
 * preferences and the listener is told on the main thread.
 */
package com.whiterabbit.postman.oauth;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class OAuthHelper {
	private static final String PREFERENCES = "postman_oauth";
	private static final OAuthHelper INSTANCE = new OAuthHelper();

	private final Set<String> services = new HashSet<String>();
	private OAuthResponseInterface listener;

	public static OAuthHelper getInstance() {
		return INSTANCE;
	}

	public void registerOAuthService(String serviceName) {
		services.add(serviceName);
	}

	public void registerListener(OAuthResponseInterface listener) {
		this.listener = listener;
	}

	public void unregisterListener() {
		listener = null;
	}

	public boolean isAuthenticated(String serviceName, Context context) {
		return getAccessToken(serviceName, context) != null;
	}

	public String getAccessToken(String serviceName, Context context) {
		return preferences(context).getString(serviceName, null);
	}

	public void authenticate(Activity activity, final String serviceName) {
		final boolean registered = services.contains(serviceName);
		if (registered) {
			preferences(activity).edit().putString(serviceName, UUID.randomUUID().toString()).commit();
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				if (registered) {
					listener.onServiceAuthenticated(serviceName);
				} else {
					listener.onServiceAuthenticationFailed(serviceName, "service not registered");
				}
			}
		});
	}

	private static SharedPreferences preferences(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
