/*
 * Robolectric tests of the splash screen's routing and startup work. In the default locale, launch
 * ends on MainActivity with the camera list. Under the "ja" qualifier, the splash starts
 * HomeActivity instead. A second test under "ja" sets the static isStarted flag and plays a
 * back-out from the home screen by hand. Other tests check that page-view ids queued in
 * PV_COUNT_UP reach the server and are cleared, and that an ACTION_SEND image is passed to
 * MainActivity, which opens FrameSelectActivity. launchSplash waits for the splash to finish, so
 * its started intent is ready to read.
 */
package com.cyvitix.otakucamera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.cyvitix.otakucamera.FrameSelectActivity;
import com.cyvitix.otakucamera.HomeActivity;
import com.cyvitix.otakucamera.R;
import com.cyvitix.otakucamera.fragment.OtakuCameraFragment;
import com.cyvitix.otakucamera.fragment.OtakuCameraFragmentTest;
import com.cyvitix.otakucamera.util.PreferenceUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = FreshApplication.class)
public class SplashActivityTest {

	@Test
	public void englishLaunchEndsOnTheMainScreenWithTheCameraList() throws Exception {
		// Screens.launch goes through the package's launcher intent and returns whatever the
		// splash started.
		Activity screen = Screens.launch();

		assertTrue(screen instanceof MainActivity);
		FragmentActivity main = (FragmentActivity) screen;
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof OtakuCameraFragment);
		ListView list = (ListView) main.findViewById(R.id.otaku_camera_list_ListView);
		// The list's first rows have to match page 1 of the server's articles/otaku_camera list.
		// Extra rows from a second page are allowed.
		Screens.untilShowsFirst("articles/otaku_camera?page=1", list);
	}

	@Test
	@Config(qualifiers = "ja")
	public void japaneseLaunchOpensTheCameraHome() throws Exception {
		// Only the intent is read here. HomeActivity is never built, so this test does not depend
		// on it.
		Intent opened = shadowOf(launchSplash(new Intent(Intent.ACTION_MAIN))).getNextStartedActivity();

		assertEquals(HomeActivity.class.getName(), opened.getComponent().getClassName());
	}

	/** A splash started again (Japanese) opens the camera home once; backing out of the home closes the splash. */
	@Test
	@Config(qualifiers = "ja")
	public void backingOutOfTheCameraHomeClosesALaterSplash() throws Exception {
		// isStarted is set directly to play a splash started again in the same process.
		ReflectionHelpers.setStaticField(SplashActivity.class, "isStarted", true);
		try {
			ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
			Intent home = shadowOf(splash.get()).getNextStartedActivity();
			assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());

			// These steps play the user leaving for the home screen and coming back. Pause and
			// stop come first, then the cancelled result, then resume, matching the system's
			// order.
			splash.pause().stop().restart();
			shadowOf(splash.get()).receiveResult(home, Activity.RESULT_CANCELED, null);
			splash.resume();

			// After the back-out the splash must start nothing more; it only finishes.
			assertNull(shadowOf(splash.get()).getNextStartedActivity());
			assertTrue(splash.get().isFinishing());
		} finally {
			// The static flag goes back to false even when an assertion fails, so the changed
			// value does not outlive this test.
			ReflectionHelpers.setStaticField(SplashActivity.class, "isStarted", false);
		}
	}

	@Test
	public void storedPageViewsReachTheServer() throws Exception {
		StandInServer.start();
		// The count is read before queueing, because the server's page_views for 104 need not
		// start at zero.
		int before = pageViews("104");
		// Two queued views of article 104 are stored as a comma-separated list. Launching should
		// send both and raise the count by 2.
		PreferenceUtil.putString(RuntimeEnvironment.getApplication(), "PV_COUNT_UP", "104,104");

		launchSplash(new Intent(Intent.ACTION_MAIN));

		// The count rises over background requests, so the test waits for the exact total and does
		// not assert at once.
		Screens.untilEquals(before + 2, () -> pageViews("104"));
		// An empty string, not null, is what the stored list is expected to read once it has been
		// sent.
		assertEquals("", PreferenceUtil.getString(RuntimeEnvironment.getApplication(), "PV_COUNT_UP"));
	}

	/** A photo shared with the app (other locales) reaches the main screen, which opens its frame choice. */
	@Test
	public void aSharedImageIsHandedToTheMainScreen() throws Exception {
		// OtakuCameraFragmentTest.photo supplies a content Uri for an image, used as the
		// EXTRA_STREAM of the share intent.
		Uri image = OtakuCameraFragmentTest.photo(RuntimeEnvironment.getApplication());
		Intent send = new Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, image);

		Intent opened = shadowOf(launchSplash(send)).getNextStartedActivity();
		// MainActivity is built from the splash's forwarded intent. It has to open
		// FrameSelectActivity from that intent alone.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, opened).setup().get();

		assertEquals(FrameSelectActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	private static Activity launchSplash(Intent intent) {
		// Unlike Screens.launch, this builds the splash with any intent the test chooses, such as
		// a plain ACTION_MAIN or ACTION_SEND.
		Activity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
		Screens.until(() -> splash.isFinishing());
		return splash;
	}

	private static int pageViews(String id) {
		try {
			// Checked exceptions become an AssertionError, so this can be used inside a Supplier
			// lambda for untilEquals.
			return new JSONObject(Screens.get("articles/details?id=" + id)).getJSONArray("articles")
					.getJSONObject(0).getInt("page_views");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
