/*
 * Fetches the body of one HTTP request off the main thread and hands it, as a string, to a
 * listener on the UI thread. A caller builds it with a request and may chain setClient,
 * setListener and setBasicAuth before calling execute. execute creates a client if none was set,
 * registers credentials, and runs read inside an AsyncTask. The result is kept in mData and passed
 * to onParse, with null standing for an exception or a non-200 status. A client created here is
 * shut down after the read, while a supplied one is left open.
 */
package com.cyvitix.otakucamera;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

public class RemoteFileReader {

	/**
	 * Set by execute only when it creates the client itself, so doInBackground shuts down that
	 * client and never one the caller passed to setClient.
	 */
	protected boolean mOwnHttpClient = false;

	protected DefaultHttpClient mHttpClient = null;

	protected HttpUriRequest mHttpUriRequest = null;

	protected String mAuthType = null;

	protected String mAuthId = null;

	protected String mAuthPassword = null;

	protected final String AUTH_TYPE_BASIC = "basic";

	protected ParseListener mParseListner = null;

	protected String mData = null;

	public interface ParseListener {

		void onParse(RemoteFileReader parser, String data);
	}

	public RemoteFileReader(HttpUriRequest httpUriRequest) {
		mHttpUriRequest = httpUriRequest;
	}

	public RemoteFileReader setClient(DefaultHttpClient httpClient) {
		mHttpClient = httpClient;
		return this;
	}

	public RemoteFileReader setListener(ParseListener parseListener) {
		mParseListner = parseListener;
		return this;
	}

	public RemoteFileReader setBasicAuth(String id, String password) {
		mAuthType = AUTH_TYPE_BASIC;
		mAuthId = id;
		mAuthPassword = password;
		return this;
	}

	public void execute() {
		if (mHttpClient == null) {
			mOwnHttpClient = true;
			mHttpClient = new DefaultHttpClient();
		}
		// Compares references, so it matches only after setBasicAuth has assigned this same
		// constant; otherwise no credentials or user agent are set.
		if (mAuthType == AUTH_TYPE_BASIC) {
			HttpClientHelper.setCredentials(mHttpClient, mHttpUriRequest, mAuthId, mAuthPassword);
			mHttpClient.getCredentialsProvider().setCredentials(
					new AuthScope(mHttpUriRequest.getURI().getHost(), mHttpUriRequest.getURI().getPort()),
					new UsernamePasswordCredentials(mAuthId, mAuthPassword));
			HttpClientHelper.setUserAgent(mHttpClient);
		}

		AsyncTask<Integer, Integer, Boolean> task = new AsyncTask<Integer, Integer, Boolean>() {

			@Override
			protected Boolean doInBackground(Integer... params) {
				// Runs on a worker thread; read returns null for an exception or a non-200 status,
				// which the return value below turns into false.
				mData = read(mHttpClient, mHttpUriRequest);
				if (mOwnHttpClient) {
					mHttpClient.getConnectionManager().shutdown();
					mHttpClient = null;
				}
				return (mData != null);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// Both branches call the listener, so it always hears back once; a failed read
				// delivers null as the data.
				if (result) {
					if (mParseListner != null) {
						mParseListner.onParse(RemoteFileReader.this, mData);
					}
				} else {
					if (mParseListner != null) {
						mParseListner.onParse(RemoteFileReader.this, null);
					}
				}
				super.onPostExecute(result);
			}

		};
		task.execute();
	}

	/**
	 * Executes the request synchronously on the calling thread and decodes the entity with the
	 * platform default charset through ByteArrayOutputStream.toString; any exception, or a status
	 * other than 200, leaves data null.
	 */
	public static String read(HttpClient httpClient, HttpUriRequest httpRequest) {
		String data = null;
		try {
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			int status = httpResponse.getStatusLine().getStatusCode();

			if (HttpStatus.SC_OK == status) {

				try {
					ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
					httpResponse.getEntity().writeTo(outputStream);
					data = outputStream.toString();
				} catch (Exception e) {
					Log.d("JsonReader", "Error");
				}
			} else {
				Log.d("JsonReader", "Status" + status);
				// Releases the connection, so a client passed to setClient can be used again.
				httpResponse.getEntity().consumeContent();
			}
		} catch (Exception e) {
			Log.d("JsonReader", String.valueOf(e.getMessage()));
		}
		return data;
	}
}
