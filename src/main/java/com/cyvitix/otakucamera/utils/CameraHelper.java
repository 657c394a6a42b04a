/*
 * Picks the image URI a capture result reports, and falls back to the given URI when the intent is
 * null or carries no data.
 */
package com.cyvitix.otakucamera.utils;

import android.content.Intent;
import android.net.Uri;

public class CameraHelper {
	public static Uri capturedUri(Intent intent, Uri uri) {
		Uri result = null;

		if (intent != null) {
			result = intent.getData();
		}

		return (result != null) ? result : uri;
	}
}
