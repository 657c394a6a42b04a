package com.cyvitix.otakucamera.share;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;

import com.cyvitix.otakucamera.ApacheHttpTestRunner;
import com.cyvitix.otakucamera.aws.MediaStoreProvider;
import com.cyvitix.otakucamera.aws.PutImageAsyncTaskTest;
import com.cyvitix.otakucamera.model.FrameInformation;
import com.cyvitix.otakucamera.CameraScreensTestApp;
import com.cyvitix.otakucamera.utils.ImageDataHolder;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import standin.ShareService;
import standin.StandInServer;

@RunWith(ApacheHttpTestRunner.class)
@Config(application = CameraScreensTestApp.class)
public class LineTest {

	@Test
	public void shareCallsBackWithTheUploadedPhotosUrl() throws Exception {
		StandInServer.start();
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ImageDataHolder.getInstance().setProcessedImage(Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888));
		ImageDataHolder.getInstance().setFrameInfo(new FrameInformation("default01.ja", "frame_ja_01.png", null, "ja", false));
		PutImageAsyncTaskTest.Result result = new PutImageAsyncTaskTest.Result();

		Line.share(activity, 480, 480, result);

		result.await();
		assertNull(result.error);
		assertNotNull(ShareService.pictureOf(result.url));
	}
}
