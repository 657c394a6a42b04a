/*
 * Builds the LINE text intent and starts the photo upload whose URL is later sent in that text.
 */
package com.cyvitix.otakucamera.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.cyvitix.otakucamera.aws.PutImageAsyncCallback;
import com.cyvitix.otakucamera.aws.PutImageAsyncTask;
import com.cyvitix.otakucamera.utils.ImageDataHolder;
import com.cyvitix.otakucamera.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sharing to LINE: the photo is uploaded and its URL is sent as a text message through LINE's app.
 */
public class Line {
	private static final String TEXT_URI = "line://msg/text/";

	/**
	 * The intent that opens LINE with the text; callers check that LINE's app takes it. Null when the
	 * text can't be encoded.
	 */
	public static Intent createTextIntent(String text) {
		try {
			return new Intent(Intent.ACTION_VIEW, Uri.parse(TEXT_URI + URLEncoder.encode(text, "UTF-8")));
		} catch (UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8, so this branch is not reached in practice.
			Logger.err(e);
			return null;
		}
	}

	/**
	 * Uploads the processed photo; the callback gets its share URL.
	 */
	public static void share(Activity activity, int width, int height, PutImageAsyncCallback callback) {
		// The holder must already have frame info and a processed image, or the frame name lookup
		// fails.
		final ImageDataHolder h = ImageDataHolder.getInstance();
		final String frameName = h.getFrameInfo().getFrameName();
		final JSONObject params = new JSONObject();
		try {
			params.put("social_media_type", "");
			params.put("width", width);
			params.put("height", height);
			params.put("frame", frameName);
		} catch (JSONException e) {
			// A failed put is only logged, and the upload still runs with the keys that were set.
			Logger.err(e);
		}
		// The upload runs asynchronously, so the share URL reaches only the callback, after this
		// returns.
		new PutImageAsyncTask(activity, h.getProcessedImage(), frameName, callback).execute(params);
	}
}
