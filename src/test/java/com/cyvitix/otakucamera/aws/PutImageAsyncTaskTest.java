/*
 * Exercises the photo upload against the StandInServer. One test drives PutImageAsyncTask and
 * polls until its callback reports. The other calls the client's synchronous upload with a
 * media-store URI that has no row. setUp starts the server, registers the in-memory media provider
 * under the "media" authority and creates the DCIM folder in external storage, all before a bare
 * activity is built.
 */
package com.cyvitix.otakucamera.aws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.cyvitix.otakucamera.ApacheHttpTestRunner;
import com.cyvitix.otakucamera.CameraTestSupport;

import standin.StandInServer;

@RunWith(ApacheHttpTestRunner.class)
public class PutImageAsyncTaskTest {
	/** What the callback got: [url] or [null, error]. */
	private static class Result implements PutImageAsyncCallback {
		/**
		 * Stays null until onSuccessPostImage runs; the wait ends as soon as either field is set.
		 */
		String url;
		String error;

		@Override
		public void onSuccessPostImage(String url) {
			this.url = url;
		}

		@Override
		public void onFailedPostImage(String msg) {
			error = msg;
		}
	}

	private Activity activity;

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void uploadReportsFailureWhenTheServerSaysError() throws Exception {
		final Result result = new Result();
		Bitmap photo = Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888);
		// the photo API refuses a picture whose size is not given
		new PutImageAsyncTask(activity, photo, "frame_ja_01.png", result).execute(new JSONObject("{\"frame\":\"frame_ja_01.png\"}"));
		// Polls because the task reports off the test thread; whichever field ends the wait, the
		// assertions then tell success from failure.
		CameraTestSupport.waitFor(() -> result.url != null || result.error != null);

		assertNull(result.url);
		assertEquals("error", result.error);
	}

	@Test
	public void uploadOfAPhotoNoLongerInTheMediaStoreFails() {
		// Nothing was inserted in this test, so id 99 has no row in MediaStoreProvider and its
		// query returns an empty cursor.
		Uri deleted = Uri.parse("content://media/external/images/media/99");

		assertFalse(new OtakuCameraAPIClient().putImageSync(activity, deleted, "photo"));
	}
}
