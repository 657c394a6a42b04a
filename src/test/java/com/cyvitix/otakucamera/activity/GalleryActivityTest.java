/*
 * Robolectric test of the image gallery screen, driven through the local server's image URLs. It
 * opens the gallery from the intent the article pager builds and checks the page counters. It
 * swipes to the last page and checks that a page view is stored in the preferences. It then taps
 * the photo and the area beside it to hide and show the header, and presses close. Screens.settle
 * and Screens.until run the main looper, so the pager animation, image loading and delayed touch
 * handling all take place before each assertion.
 */
package com.cyvitix.otakucamera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cyvitix.otakucamera.R;
import com.cyvitix.otakucamera.util.PreferenceUtil;
import com.cyvitix.otakucamera.view.WebImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = FreshApplication.class)
public class GalleryActivityTest {

	/**
	 * Base URL of the images on the local server. The four page URLs below are this prefix plus a
	 * file name, joined by commas in the "value" extra.
	 */
	private static final String IMAGES = "http://127.0.0.1:" + StandInServer.PORT + "/v2/images/";

	/** Swiping shows the current number and counts a page view; a tap shows and hides the header; close. */
	@Test
	public void swipesTheImagesWithTheCurrentNumberTogglesTheHeaderAndCloses() throws Exception {
		// The server must be running before the activity is built, because setup starts the image
		// downloads.
		StandInServer.start();
		// as the article pager sends it: the first field is not a page
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class)
				.putExtra("id", 1)
				.putExtra("value", IMAGES + "101_1_agr.png," + IMAGES + "101_2_agr.png," + IMAGES + "101_3_agr.png," + IMAGES + "101_4_agr.png")
				.putExtra("ARTICLE_ID", "101");
		// setup() runs create, start and resume, so the views and counters are filled in when
		// get() returns.
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
		TextView current = (TextView) gallery.findViewById(R.id.gallery_pager_currentnum_TextView);
		// Of the four URLs the first is not a page, which leaves three pages, so the maximum is
		// expected as 3. The id extra 1 is expected to open with the counter at 2.
		assertEquals("2", current.getText().toString());
		assertEquals("3", ((TextView) gallery.findViewById(R.id.gallery_pager_maxnum_TextView)).getText().toString());

		ViewPager pager = (ViewPager) gallery.findViewById(R.id.gallery_VeiwPager);
		// Index 2 is the last of the three pages, so the counter should read 3. settle lets the
		// smooth scroll and the page-change listener run.
		pager.setCurrentItem(2, true);
		Screens.settle(500);
		assertEquals("3", current.getText().toString());
		// After the page change, PV_COUNT_UP holds the ARTICLE_ID extra. SplashActivityTest shows
		// the same key holding a comma-separated list of ids.
		assertEquals("101", PreferenceUtil.getString(gallery, "PV_COUNT_UP"));

		// a tap on the (zoomable) photo, then one beside it
		View header = gallery.findViewById(R.id.gallery_pager_header_FrameLayout);
		// find returns the first visible WebImageView in a depth-first walk, so this is the photo
		// of a page the pager has laid out.
		WebImageView photo = (WebImageView) Screens.find(pager, WebImageView.class);
		// The taps go to the displayed child, so the test waits until the view has switched to
		// child index 1 before reading getCurrentView.
		Screens.until(() -> photo.getDisplayedChild() == 1);
		View image = photo.getCurrentView();
		// Both events share the down time t and land on the same centre point 50 ms apart, which
		// makes one ACTION_DOWN/ACTION_UP tap.
		long t = SystemClock.uptimeMillis();
		float x = image.getWidth() / 2f;
		float y = image.getHeight() / 2f;
		image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// This is a wait rather than an assertion, because the header only turns invisible after
		// the main looper has run the tap handling.
		Screens.until(() -> header.getVisibility() == View.INVISIBLE);
		// The first visible LinearLayout inside the pager is the area beside the photo. Its click
		// shows the header again at once, so a plain assertion follows.
		Screens.find(pager, android.widget.LinearLayout.class).performClick();
		assertEquals(View.VISIBLE, header.getVisibility());

		// Close only has to finish the activity, and isFinishing reports that without any looper
		// run.
		gallery.findViewById(R.id.gallery_pager_close_Button).performClick();
		assertTrue(gallery.isFinishing());
	}
}
