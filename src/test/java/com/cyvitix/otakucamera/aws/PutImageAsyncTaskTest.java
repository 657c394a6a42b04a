package com.cyvitix.otakucamera.aws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.cyvitix.otakucamera.ApacheHttpTestRunner;
import com.cyvitix.otakucamera.CameraTestSupport;

import standin.ShareService;
import standin.StandInServer;

@RunWith(ApacheHttpTestRunner.class)
public class PutImageAsyncTaskTest {
	/** What the callback got: [url] or [null, error]. */
	public static class Result implements PutImageAsyncCallback {
		public String url;
		public String error;

		@Override
		public void onSuccessPostImage(String url) {
			this.url = url;
		}

		@Override
		public void onFailedPostImage(String msg) {
			error = msg;
		}

		/** Runs the main looper until the callback has been called. */
		public Result await() throws Exception {
			CameraTestSupport.waitFor(() -> url != null || error != null);
			return this;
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

	private Result upload(JSONObject params) throws Exception {
		Bitmap photo = Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888);
		Result result = new Result();
		new PutImageAsyncTask(activity, photo, "frame_ja_01.png", result).execute(params);
		return result.await();
	}

	@Test
	public void uploadTurnsBitmapIntoTheShareUrlTheServerMade() throws Exception {
		JSONObject params = new JSONObject("{\"social_media_type\":\"\",\"width\":480,\"height\":480,"
				+ "\"frame\":\"frame_ja_01.png\",\"user_id\":\"1\",\"user_name\":\"someone\"}");

		Result result = upload(params);

		assertNull(result.error);
		assertNotNull(ShareService.pictureOf(result.url));
		assertTrue(ShareService.pictureOf(result.url).length > 0);
	}

	@Test
	public void uploadReportsFailureWhenTheServerSaysError() throws Exception {
		// the photo API refuses a picture whose size is not given
		Result result = upload(new JSONObject("{\"frame\":\"frame_ja_01.png\"}"));

		assertNull(result.url);
		assertEquals("error", result.error);
	}
}
