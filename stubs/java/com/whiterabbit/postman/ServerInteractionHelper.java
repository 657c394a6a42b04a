/*
 * Stand-in for the PostMan library (com.whiterabbit.postman, REST calls on behalf of an OAuth
 * service; not served): a small working replacement. It sends the request with the service's token
 * (from the OAuthHelper stand-in) as a bearer header, off the main thread, and tells the registered
 * listeners the body (2xx) or the error on the main thread.
 */
package com.whiterabbit.postman;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.whiterabbit.postman.oauth.OAuthHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ServerInteractionHelper {
	private static ServerInteractionHelper instance;

	private final List<ServerInteractionResponseInterface> listeners = new ArrayList<ServerInteractionResponseInterface>();

	public static synchronized ServerInteractionHelper getInstance(Context context) {
		if (instance == null) {
			instance = new ServerInteractionHelper();
		}
		return instance;
	}

	public void registerEventListener(ServerInteractionResponseInterface listener, Context context) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unregisterEventListener(ServerInteractionResponseInterface listener, Context context) {
		listeners.remove(listener);
	}

	public void sendRestAction(Context context, final String requestId, String serviceName, final HttpUriRequest request) {
		request.setHeader("Authorization", "Bearer " + OAuthHelper.getInstance().getAccessToken(serviceName, context));
		new Thread(new Runnable() {
			@Override
			public void run() {
				String body = null;
				String error;
				DefaultHttpClient client = new DefaultHttpClient();
				try {
					HttpResponse response = client.execute(request);
					int status = response.getStatusLine().getStatusCode();
					String text = EntityUtils.toString(response.getEntity());
					if (status / 100 == 2) {
						body = text;
					}
					error = "HTTP " + status;
				} catch (Exception e) {
					error = String.valueOf(e.getMessage());
				} finally {
					client.getConnectionManager().shutdown();
				}
				deliver(requestId, body, error);
			}
		}).start();
	}

	private void deliver(final String requestId, final String body, final String error) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (ServerInteractionResponseInterface l : new ArrayList<ServerInteractionResponseInterface>(listeners)) {
					if (body != null) {
						l.onServerResult(body, requestId);
					} else {
						l.onServerError(error, requestId);
					}
				}
			}
		});
	}
}
