/*
 * Screen test for frame selection. It installs the bundled default packages and puts a captured
 * photo in the holder. It then checks that the package strip and the frame grid mirror the
 * database, and that choosing a frame moves on to trimming with that frame recorded.
 */
package com.cyvitix.otakucamera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import asia.abeja.view.HorizontalListView;

import com.cyvitix.otakucamera.database.FrameInfoDAO;
import com.cyvitix.otakucamera.database.FramePackageInfoDAO;
import com.cyvitix.otakucamera.installer.DefaultPackageInstaller;
import com.cyvitix.otakucamera.model.FramePackageInformation;
import com.cyvitix.otakucamera.utils.ImageDataHolder;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = CameraScreensTestApp.class)
public class FrameSelectActivityTest {

    @Test
    public void stripAndGridShowTheInstalledFramesAndATapOpensTrimming() {
        // The installer fills the package and frame tables. The assertions read the same DAOs, so
        // the expected counts follow the installed data rather than fixed numbers.
        new DefaultPackageInstaller(RuntimeEnvironment.getApplication()).install();
        ImageDataHolder.getInstance().setCapturedImage(CameraScreensTestApp.photo(64, 48));
        List<FramePackageInformation> installed = FramePackageInfoDAO.getDataSource().findValidPackageInfo();
        FrameSelectActivity select = Robolectric.buildActivity(FrameSelectActivity.class).setup().get();

        HorizontalListView strip = select.findViewById(R.id.package_select_listview);
        GridView grid = select.findViewById(R.id.frameGridView);
        // Two installed packages are expected, and the grid starts on the first package's frames.
        assertEquals(2, strip.getAdapter().getCount());
        assertEquals(frames(installed.get(0)), grid.getAdapter().getCount());

        // Selecting the second cell reloads the grid with that package's frames.
        tap(strip, 1);
        assertEquals(frames(installed.get(1)), grid.getAdapter().getCount());
        // Clicks frame 0 of the package now selected.
        grid.performItemClick(null, 0, 0);

        Intent next = shadowOf(select).getNextStartedActivity();
        assertEquals(TrimmingActivity.class.getName(), next.getComponent().getClassName());
        // The holder's frame must belong to the package chosen on the strip, not to the first
        // package.
        assertEquals(installed.get(1).getPackageId(), ImageDataHolder.getInstance().getFrameInfo().getPackageName());
    }

    /** A finger's tap on the strip's cell at this position. */
    private static void tap(HorizontalListView strip, int position) {
        // The strip has children only after measure and layout, so getChildAt needs this pass
        // first. The child index matches the adapter position because the strip starts unscrolled.
        strip.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(96, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 480, 96);
        View cell = strip.getChildAt(position);
        // The touch lands at the cell's horizontal centre and at y = 48, the middle of the
        // 96-pixel height.
        float x = (cell.getLeft() + cell.getRight()) / 2f;
        long now = SystemClock.uptimeMillis();
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 48, 0));
        // UP comes 50 ms after DOWN at the same point, a short press with no movement.
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 48, 0));
    }

    private static int frames(FramePackageInformation p) {
        // Counts the frames the database lists for the package, which is the number its grid
        // should show.
        return FrameInfoDAO.getDataSource().findFrameList(p.getPackageId()).size();
    }
}
