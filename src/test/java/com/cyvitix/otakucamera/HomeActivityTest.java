/*
 * Screen tests for the home activity. Photos from the camera, the gallery or another app's share
 * all land in ImageDataHolder and open frame selection. The catalogue and the community feed load
 * from StandInServer. Separate tests check feed sorting, scroll position, the suki and share
 * buttons, the campaign switch and the logo link. Helpers press buttons, answer activity results
 * and wait on the main looper until background loads post their results.
 */
package com.cyvitix.otakucamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cyvitix.otakucamera.kyary.KyaryConstants;
import com.cyvitix.otakucamera.utils.ImageDataHolder;
import com.cyvitix.otakucameralibrary.AppInfoViewActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = CameraScreensTestApp.class)
public class HomeActivityTest {

    /**
     * Each test gets a running server; one test stops it midway to reach the offline path.
     */
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    /**
     * Encodes the test photo as a JPEG at quality 90, the form the content resolver hands back for
     * a captured or picked image.
     */
    private static ByteArrayInputStream jpeg(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        CameraScreensTestApp.photo(width, height).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return new ByteArrayInputStream(out.toByteArray());
    }

    /** The user leaves for another app, which answers; home comes back (restart, start), gets the result, resumes. */
    private static void answer(ActivityController<HomeActivity> home, Intent request, Intent result) {
        // Results arrive after restart and before resume, the order the platform uses for
        // startActivityForResult.
        home.pause().stop().restart();
        shadowOf(home.get()).receiveResult(request, Activity.RESULT_OK, result);
        home.resume();
    }

    private static void assertOpensFrameSelectWithA(ShadowActivity shadow, int width) {
        Intent next = shadow.getNextStartedActivity();
        assertEquals(FrameSelectActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(width, ImageDataHolder.getInstance().getCapturedImage().getWidth());
    }

    /** Presses a home button that asks another app for a photo; returns the request. */
    private static Intent press(ActivityController<HomeActivity> home, int button, String action) {
        home.get().findViewById(button).performClick();
        // The recorded request holds the intent and a request code; only the intent is checked.
        Intent request = shadowOf(home.get()).getNextStartedActivityForResult().intent;
        assertEquals(action, request.getAction());
        return request;
    }

    @Test
    public void cameraButtonTakesAPhotoIntoTheHolderAndOpensFrameSelect() {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        Intent capture = press(home, R.id.camera_button, MediaStore.ACTION_IMAGE_CAPTURE);
        // The capture intent names an output Uri. Registering a JPEG there plays the part of the
        // camera writing its photo.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(home.get().getContentResolver()).registerInputStream(output, jpeg(160, 120));
        // The camera's result carries an empty Intent, so the image has to be read from the output
        // Uri.
        answer(home, capture, new Intent());

        assertOpensFrameSelectWithA(shadowOf(home.get()), 160);
    }

    @Test
    public void galleryButtonPicksAPhotoIntoTheHolderAndOpensFrameSelect() {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        Intent pick = press(home, R.id.gallery_button, Intent.ACTION_PICK);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(home.get().getContentResolver()).registerInputStream(picked, jpeg(120, 90));
        // The gallery returns the chosen Uri as the result Intent's data.
        answer(home, pick, new Intent().setData(picked));

        assertOpensFrameSelectWithA(shadowOf(home.get()), 120);
    }

    @Test
    public void anImageSharedFromAnotherAppOpensFrameSelect() {
        Uri shared = Uri.parse("content://media/external/images/media/9");
        // Registered on the application's resolver before the activity exists, because the share
        // is handled during setup.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(shared, jpeg(100, 80));
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, shared);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, send).setup().get();

        assertOpensFrameSelectWithA(shadowOf(home), 100);
    }

    @Test
    public void catalogueLoadsUnderAProgressDialogAndWithoutTheServerShowsTheConnectionError() throws Exception {
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The first dialog shown during setup is the catalogue's progress dialog, and it closes
        // when loading ends.
        final ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
        CameraTestSupport.waitFor(() -> !progress.isShowing());
        // mPackages is read directly; three is the number of packages the server lists.
        assertEquals(3, home.mPackages.size());

        // With the server down, a second home must show the message dialog and keep mPackages
        // empty.
        StandInServer.stop();
        final HomeActivity offline = Robolectric.buildActivity(HomeActivity.class).setup().get();
        CameraTestSupport.waitFor(() -> offline.getSupportFragmentManager().findFragmentByTag("message_dialog") != null);
        assertTrue(offline.mPackages.isEmpty());
    }

    /** The suki counts of the feed's rows, top to bottom. */
    private static List<Integer> sukiCounts(ListView feed) {
        List<Integer> counts = new ArrayList<Integer>();
        ListAdapter rows = feed.getAdapter();
        // Starts after the header views and stops before the footers, so only feed rows are read.
        // A null adapter yields an empty list, which lets waitFor poll before the feed exists.
        for (int i = feed.getHeaderViewsCount(); rows != null && i < rows.getCount() - feed.getFooterViewsCount(); i++) {
            counts.add(((HomeActivity.ListItem) rows.getItem(i)).getSukiCount());
        }
        return counts;
    }

    /** The home screen once its feed shows the stand-in's three photos. */
    private static HomeActivity homeWithFeed() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final ListView feed = home.findViewById(R.id.top_frame_list);
        // Three rows mean the feed has finished loading.
        CameraTestSupport.waitFor(() -> sukiCounts(feed).size() == 3);
        return home;
    }

    /** Live threads of Volley's request queues. */
    private static long volleyThreads() {
        // Counts threads whose class lies in Volley's package. Each RequestQueue starts its own
        // dispatcher threads, so a new queue raises this number.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getClass().getName().startsWith("com.android.volley.")).count();
    }

    @Test
    public void feedListsTheCommunityPhotosNewestOrBestFirst() throws Exception {
        HomeActivity home = homeWithFeed();
        final ListView feed = home.findViewById(R.id.top_frame_list);
        // The newest order puts the photo with 0 suki first. The best order below sorts
        // descending: 12, 5, 0.
        assertEquals(Arrays.asList(0, 12, 5), sukiCounts(feed));
        long threads = volleyThreads();

        home.findViewById(R.id.tlfr_best).performClick();
        // A top row showing 12 signals that the best list has arrived.
        CameraTestSupport.waitFor(() -> sukiCounts(feed).get(0) == 12);
        assertEquals(Arrays.asList(12, 5, 0), sukiCounts(feed));
        // the new list's images load on the same queue
        assertEquals(threads, volleyThreads());
    }

    /** Lays the feed out on a 480 x 300 screen. */
    private static void layOut(ListView feed) {
        // Measure and layout position the children, so getFirstVisiblePosition reflects the
        // scroll.
        feed.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        feed.layout(0, 0, 480, 300);
    }

    @Test
    public void theFeedStaysWhereTheUserScrolledWhenTheWindowRegainsFocus() throws Exception {
        HomeActivity home = homeWithFeed();
        ListView feed = home.findViewById(R.id.top_frame_list);
        layOut(feed);
        feed.setSelectionFromTop(2, 0);
        // The second layout pass applies the pending selection, which puts row 2 on top.
        layOut(feed);
        assertEquals(2, feed.getFirstVisiblePosition());

        // e.g. the notification shade is pulled down and up again
        home.onWindowFocusChanged(false);
        home.onWindowFocusChanged(true);
        // Idle runs anything the focus change posted before the final layout and check.
        shadowOf(Looper.getMainLooper()).idle();
        layOut(feed);
        assertEquals(2, feed.getFirstVisiblePosition());
    }

    @Test
    public void aCampaignHomeOpenWhenTheCampaignEndsTurnsIntoTheFullHome() throws Exception {
        // The stored server time plus the local time mark give the app's current time. 86400000 ms
        // is one day, so the clock sits one day before KyaryConstants.FINISH.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // the clock as the time server gave it during the campaign, then after it
        prefs.edit().putLong("ntp_timestamp", KyaryConstants.FINISH - 86400000L)
                .putLong("local_timestamp", System.currentTimeMillis()).commit();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // During the campaign the feed list is not created.
        assertNull(home.get().mListView);
        prefs.edit().putLong("ntp_timestamp", System.currentTimeMillis())
                .putLong("local_timestamp", System.currentTimeMillis()).commit();

        // Restarting through to resume lets the activity read the clock again. After that the full
        // home's feed and package list must exist.
        home.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(home.get().mListView);
        assertNotNull(home.get().mPackages);
    }

    @Test
    public void sukiRaisesTheCountTheFeedThenShows() throws Exception {
        HomeActivity home = homeWithFeed();
        final ListView feed = home.findViewById(R.id.top_frame_list);
        // Builds the first feed row, the index just after the headers, so its suki button can be
        // pressed.
        View row = feed.getAdapter().getView(feed.getHeaderViewsCount(), null, feed);
        row.findViewById(R.id.tfli_suki_button).performClick();
        // The count rises straight away in the adapter's item, before any reload.
        assertEquals(1, (int) sukiCounts(feed).get(0));

        final ListAdapter before = feed.getAdapter();
        // onClickNew reloads the newest list, and a new adapter instance marks the reload as done.
        // The first row's count of 1 shows the server kept the suki.
        home.onClickNew(null);
        CameraTestSupport.waitFor(() -> feed.getAdapter() != before);
        assertEquals(Arrays.asList(1, 12, 5), sukiCounts(feed));
    }

    @Test
    public void shareButtonPostsThePhotosLinkToFacebook() throws Exception {
        HomeActivity home = homeWithFeed();
        ListView feed = home.findViewById(R.id.top_frame_list);
        feed.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        feed.layout(0, 0, 480, 800);
        View row = feed.getAdapter().getView(feed.getHeaderViewsCount(), null, feed);
        row.findViewById(R.id.tfli_share_button).performClick();
        final String posted = home.getString(R.string.alert_title_posted);
        // waitFor returns silently on timeout, so the assertion after it repeats the check to make
        // a timeout fail.
        CameraTestSupport.waitFor(() -> posted.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));

        assertEquals(posted, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void logoOpensTheAboutPage() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Called directly with a null view.
        home.onClickLogo(null);

        Intent about = shadowOf(home).getNextStartedActivity();
        assertEquals(AppInfoViewActivity.class.getName(), about.getComponent().getClassName());
        // The about page is built from the captured intent. Its WebView must load the bundled
        // about.html, and that asset must exist.
        AppInfoViewActivity page = Robolectric.buildActivity(AppInfoViewActivity.class, about).setup().get();
        WebView web = (WebView) page.findViewById(com.cyvitix.otakucameralibrary.R.id.lisenceWebView);
        assertEquals("file:///android_asset/html/about.html", shadowOf(web).getLastLoadedUrl());
        assertNotNull(page.getAssets().open("html/about.html"));
    }
}
