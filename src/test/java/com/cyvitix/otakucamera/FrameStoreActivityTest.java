/*
 * Screen tests for the frame store against StandInServer, which the rule brings up for each test.
 * They cover the list of three server packages, a free package's download into the local tables
 * and into frame selection, and a paid package whose purchase ends in an error. openStore and
 * openDetail reach each screen by the same route the user takes.
 */
package com.cyvitix.otakucamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvitix.otakucamera.database.FrameInfoDAO;
import com.cyvitix.otakucamera.database.FramePackageInfoDAO;
import com.cyvitix.otakucamera.model.FramePackages;
import com.cyvitix.otakucamera.utils.ImageDataHolder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = CameraScreensTestApp.class)
public class FrameStoreActivityTest {

    /**
     * As the assertions read the catalogue, row 0 is store01.ja and free, row 1 costs 100 JPY, and
     * row 2 carries an expiry text.
     */
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    private static ActivityController<FrameStoreListActivity> openStore() throws Exception {
        ActivityController<FrameStoreListActivity> store = Robolectric.buildActivity(FrameStoreListActivity.class).setup();
        final ListView list = store.get().findViewById(R.id.frameListView);
        // The list fills asynchronously from the server; three rows mark the load as finished.
        CameraTestSupport.waitFor(() -> list.getAdapter().getCount() == 3);
        return store;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The store's detail screen for the package in the given row, as a tap on the row opens it. */
    private static FrameStoreDetailActivity openDetail(int row) throws Exception {
        FrameStoreListActivity list = openStore().get();
        ListView listView = list.findViewById(R.id.frameListView);
        // The position and the id are both the row number. Only the started Intent is captured
        // here, so the detail activity is built from it in the next steps.
        listView.performItemClick(null, row, row);
        Intent detail = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(FrameStoreDetailActivity.class, detail).setup().get();
    }

    @Test
    public void listShowsTheServersPackagesAndLeavingClearsTheNewBadges() throws Exception {
        ActivityController<FrameStoreListActivity> store = openStore();
        ListView list = store.get().findViewById(R.id.frameListView);
        // getView with a null convertView builds a fresh row for inspection without laying out the
        // list.
        View free = list.getAdapter().getView(0, null, list);
        assertEquals("Store Frame 1", text(free, R.id.title));
        assertEquals("Free", text(free, R.id.price));
        assertEquals("100 JPY", text(list.getAdapter().getView(1, null, list), R.id.price));
        assertTrue(text(list.getAdapter().getView(2, null, list), R.id.expire).contains("2100"));
        assertTrue(FramePackages.getInstance().findFramePackageInfo("store01.ja").isNew());

        // Destroy runs the whole exit path; by then the package's new flag must be cleared.
        store.pause().stop().destroy();
        assertFalse(FramePackages.getInstance().findFramePackageInfo("store01.ja").isNew());
    }

    @Test
    public void aFreePackageDownloadsAndFrameSelectThenShowsIt() throws Exception {
        FrameStoreDetailActivity detail = openDetail(0);
        assertEquals("Store Frame 1", ((TextView) detail.findViewById(R.id.package_name)).getText().toString());
        // Starts the download. Its completion dialog is expected under the fragment tag "dialog",
        // which is what the wait looks for.
        detail.findViewById(R.id.button).performClick();
        CameraTestSupport.waitFor(() -> detail.getSupportFragmentManager().findFragmentByTag("dialog") != null);

        AlertDialog done = (AlertDialog) ((DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        assertEquals(detail.getString(R.string.frame_store_detail_alert_title_succeed), shadowOf(done).getTitle().toString());
        // Confirming is expected to finish the detail screen and leave its button disabled.
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(detail.isFinishing());
        assertFalse(detail.findViewById(R.id.button).isEnabled());

        // As in FrameSelectActivityTest, a captured photo goes into the holder before frame
        // selection opens.
        ImageDataHolder.getInstance().setCapturedImage(CameraScreensTestApp.photo(64, 48));
        FrameSelectActivity select = Robolectric.buildActivity(FrameSelectActivity.class).setup().get();
        GridView grid = select.findViewById(R.id.frameGridView);
        // The grid's count must equal store01.ja's frame count, so the downloaded package is the
        // one shown when frame selection opens.
        assertEquals(FrameInfoDAO.getDataSource().findFrameList("store01.ja").size(), grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        assertEquals("store01.ja", ImageDataHolder.getInstance().getFrameInfo().getPackageName());
    }

    @Test
    public void aPaidPackageStaysUnbought() throws Exception {
        FrameStoreDetailActivity detail = openDetail(1);
        Button buy = detail.findViewById(R.id.button);
        // Checks the drawable resource the button was created from, which marks it as a buy button
        // rather than a download button.
        assertEquals(R.drawable.button_buy, shadowOf(buy.getBackground()).getCreatedFromResId());
        buy.performClick();

        // The error toast and the missing package row together show that the purchase stored
        // nothing.
        assertEquals("unexpected error", ShadowToast.getTextOfLatestToast());
        assertNull(FramePackageInfoDAO.getDataSource().findPackageInfo("store02.ja"));
    }
}
