/*
 * Presses the three buttons on the main screen's camera list and checks that each starts the right
 * activity. The frame-store button opens its screen directly. The gallery pick and camera capture
 * intents have results fed back through the shadow, and each result leads to the frame choice
 * screen. photo() writes a small PNG into the cache folder and returns its file URI, which serves
 * as the image that each result carries.
 */
package com.cyvitix.otakucamera.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.cyvitix.otakucamera.FrameSelectActivity;
import com.cyvitix.otakucamera.FrameStoreListActivity;
import com.cyvitix.otakucamera.R;
import com.cyvitix.otakucamera.activity.FreshApplication;
import com.cyvitix.otakucamera.activity.MainActivity;
import com.cyvitix.otakucamera.utils.ImageDataHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = FreshApplication.class)
public class OtakuCameraFragmentTest {

	/** The frame-store button opens the camera's store; a photo picked from the gallery or taken opens its frame choice. */
	@Test
	public void theButtonsOpenTheCameraScreens() throws Exception {
		MainActivity main = NewsListsTest.main();

		main.findViewById(R.id.framestore_button).performClick();
		// getNextStartedActivity removes the intent it returns, so each later call sees only what
		// the next click started.
		assertEquals(FrameStoreListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		main.findViewById(R.id.photo_button).performClick();
		Intent pick = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// receiveResult delivers the written PNG's URI as though the gallery had returned it.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo(main)));

		assertEquals(FrameSelectActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// The picked image was decoded and kept in the shared holder for the frame choice screen.
		assertNotNull(ImageDataHolder.getInstance().getCapturedImage());

		main.findViewById(R.id.camera_button).performClick();
		Intent capture = shadowOf(main).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// Writes picked.png again, so the capture result points at a file that exists when it
		// arrives.
		Uri taken = photo(main);
		shadowOf(main).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(taken));

		assertEquals(FrameSelectActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// the camera's file is dropped once the photo is held
		assertFalse(new File(taken.getPath()).exists());
	}

	/** A photo file the gallery would hand over. */
	public static Uri photo(Context context) throws Exception {
		// Always the same file name, so each call overwrites the previous photo.
		File file = new File(context.getCacheDir(), "picked.png");
		try (OutputStream out = new FileOutputStream(file)) {
			// 40 by 30 pixels; the quality value is ignored for PNG, which is lossless.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return Uri.fromFile(file);
	}
}
