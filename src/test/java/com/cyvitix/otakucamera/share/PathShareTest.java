package com.cyvitix.otakucamera.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;

import com.cyvitix.otakucamera.CameraTestSupport;
import com.cyvitix.otakucamera.CameraScreensTestApp;
import com.cyvitix.otakucamera.utils.ImageDataHolder;
import com.whiterabbit.postman.ServerInteractionHelper;
import com.whiterabbit.postman.ServerInteractionResponseInterface;
import com.whiterabbit.postman.oauth.OAuthHelper;
import com.whiterabbit.postman.oauth.OAuthResponseInterface;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.RobolectricTestRunner;

import standin.ShareService;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = CameraScreensTestApp.class)
public class PathShareTest {
	/** What the preview screen hears from PostMan. */
	private final List<String> heard = new ArrayList<String>();

	@Test
	public void signsInThenPostsAMoment() throws Exception {
		StandInServer.start();
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ImageDataHolder.getInstance().setProcessedImage(Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888));
		OAuthHelper.getInstance().registerListener(new OAuthResponseInterface() {
			public void onServiceAuthenticated(String serviceName) {
				heard.add("authenticated " + serviceName);
				// as the preview screen does
				assertTrue(PathShare.postMomentPhoto(activity));
			}

			public void onServiceAuthenticationFailed(String serviceName, String message) {
				heard.add("failed " + serviceName);
			}
		});
		ServerInteractionHelper.getInstance(activity).registerEventListener(new ServerInteractionResponseInterface() {
			public void onServerResult(String result, String requestId) {
				heard.add("result " + requestId);
			}

			public void onServerError(String error, String requestId) {
				heard.add("error " + requestId + " " + error);
			}
		}, activity);
		PathShare.initialize(activity);

		assertFalse(PathShare.sharePhoto(activity));
		CameraTestSupport.waitFor(() -> heard.size() >= 2);

		assertEquals("[authenticated Path, result path_moment_photo]", heard.toString());
		List<String> moments = ShareService.moments();
		assertTrue(moments.get(moments.size() - 1).startsWith("#OtakuCamera, "));
	}
}
