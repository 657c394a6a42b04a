/*
 * Sets up Apache HttpClient instances with the app's User-Agent and, optionally, with username and
 * password credentials for one request's host.
 */
package com.cyvitix.otakucamera;

import android.os.Build;

import java.util.Locale;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpClientHelper
{
	public static void setUserAgent(HttpClient httpClient)
	{
		StringBuilder uaBuilder = new StringBuilder();
		String osVer = Build.VERSION.RELEASE;
		String model = Build.MODEL;

		String locale = Locale.getDefault().toString();
		// Builds a string of the form OtakuCamera/1.0 (model; release Android; locale), for
		// example OtakuCamera/1.0 (X; 4.4 Android; en_US).
		uaBuilder
				.append("OtakuCamera/1.0")
				.append(" (")
				.append(model)
				.append("; ")
				.append(osVer)
				.append(" Android; ")
				.append(locale)
				.append(")");

		httpClient.getParams().setParameter("http.useragent", uaBuilder.toString());
	}

	public static void setCredentials(DefaultHttpClient httpClient, HttpUriRequest httpRequest, String id, String password)
	{
		// The credentials are scoped to the request URI's host and port; when the URI has no
		// explicit port, getPort gives -1, which AuthScope treats as any port. The User-Agent is
		// also set.
		httpClient
				.getCredentialsProvider()
				.setCredentials(
						new AuthScope(httpRequest.getURI().getHost(), httpRequest.getURI().getPort()),
						new UsernamePasswordCredentials(id, password));
		setUserAgent(httpClient);
	}
}
