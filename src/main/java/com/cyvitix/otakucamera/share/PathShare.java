/*
 * Uses PostMan for both OAuth and the request. initialize registers the service and must come
 * first. sharePhoto either posts at once or starts sign-in. postMomentPhoto builds a multipart
 * POST with a JSON caption and the JPEG photo and hands it to PostMan, whose answer comes back
 * asynchronously.
 */
package com.cyvitix.otakucamera.share;

import android.app.Activity;
import android.graphics.Bitmap;

import com.cyvitix.otakucamera.R;
import com.cyvitix.otakucamera.utils.ImageDataHolder;
import com.cyvitix.otakucamera.utils.Logger;
import com.whiterabbit.postman.ServerInteractionHelper;
import com.whiterabbit.postman.oauth.OAuthHelper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.ContentType;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sharing to Path through PostMan: sign in to the "Path" service, then post the processed photo as a
 * moment. Results reach the activity's PostMan listeners under the request id "path_moment_photo".
 */
public class PathShare {
	public static final String SERVICE_NAME = "Path";
	public static final String REQUEST_MOMENT_PHOTO = "path_moment_photo";
	private static final String CAPTION = "#OtakuCamera";

	public static void initialize(Activity activity) {
		OAuthHelper.getInstance().registerOAuthService(SERVICE_NAME);
	}

	/**
	 * Posts the moment when signed in (true: a post is under way). Otherwise starts the sign-in and
	 * returns false; the activity posts once it hears the service is authenticated.
	 */
	public static boolean sharePhoto(Activity activity) {
		if (OAuthHelper.getInstance().isAuthenticated(SERVICE_NAME, activity)) {
			return postMomentPhoto(activity);
		}
		OAuthHelper.getInstance().authenticate(activity, SERVICE_NAME);
		// False here means sign-in began; the caller must call postMomentPhoto once authentication
		// succeeds.
		return false;
	}

	/**
	 * Sends the processed photo as a moment; false when there is no photo.
	 */
	public static boolean postMomentPhoto(Activity activity) {
		final Bitmap image = ImageDataHolder.getInstance().getProcessedImage();
		if (image == null) {
			return false;
		}
		final JSONObject data = new JSONObject();
		try {
			data.put("caption", CAPTION);
		} catch (JSONException e) {
			Logger.err(e);
			return false;
		}
		final ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// JPEG at quality 80, built in memory, so the whole photo is held as bytes until the
		// request is built.
		image.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);

		final HttpPost post = new HttpPost(activity.getString(R.string.url_path_moment_photo));
		// Two parts: "data" with the caption JSON as UTF-8 and "image" as moment.jpg;
		// browser-compatible mode writes only the minimal part headers.
		post.setEntity(MultipartEntityBuilder.create()
				.setMode(HttpMultipartMode.BROWSER_COMPATIBLE)
				.addTextBody("data", data.toString(), ContentType.create("application/json", Charset.forName("UTF-8")))
				.addBinaryBody("image", jpeg.toByteArray(), ContentType.create("image/jpeg"), "moment.jpg")
				.build());
		// Sent under the Path service's OAuth tokens; true means handed off, not that the post
		// succeeded.
		ServerInteractionHelper.getInstance(activity).sendRestAction(activity, REQUEST_MOMENT_PHOTO, SERVICE_NAME, post);
		return true;
	}
}
