package com.cyvitix.otakucamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyvitix.otakucamera.database.FrameInfoDAO;
import com.cyvitix.otakucamera.database.FramePackageInfoDAO;
import com.cyvitix.otakucamera.installer.DefaultPackageInstaller;
import com.cyvitix.otakucamera.model.FrameInformation;
import com.cyvitix.otakucamera.utils.ImageDataHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Runs in native graphics, as the start command does, so the frame is read from its file for real. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CameraScreensTestApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrimmingActivityTest {

    private static Bitmap shown(TrimmingActivity trimming) {
        BitmapDrawable d = (BitmapDrawable) ((ImageView) trimming.findViewById(R.id.image_view)).getDrawable();
        return d == null ? null : d.getBitmap();
    }

    @Test
    public void rotateTurnsThePhotoAndTrimCropsItIntoThePreview() throws Exception {
        new DefaultPackageInstaller(RuntimeEnvironment.getApplication()).install();
        String packageId = FramePackageInfoDAO.getDataSource().findValidPackageInfo().get(0).getPackageId();
        FrameInformation frame = FrameInfoDAO.getDataSource().findFrameList(packageId).get(0);
        assertTrue(frame.getPath().startsWith(RuntimeEnvironment.getApplication().getFilesDir().getPath()));
        final ImageDataHolder holder = ImageDataHolder.getInstance();
        holder.setCapturedImage(CameraScreensTestApp.photo(200, 100));
        holder.setFrameInfo(frame);
        ActivityController<TrimmingActivity> controller = Robolectric.buildActivity(TrimmingActivity.class).setup();
        controller.windowFocusChanged(true);
        final TrimmingActivity trimming = controller.get();
        CameraTestSupport.waitFor(() -> shown(trimming) != null);
        assertEquals(200, shown(trimming).getWidth());

        shadowOf(trimming).clickMenuItem(R.id.menu_item_rotate_right);
        CameraTestSupport.waitFor(() -> shown(trimming).getWidth() == 100);
        assertEquals(200, shown(trimming).getHeight());

        ViewGroup root = (ViewGroup) ((ViewGroup) trimming.findViewById(android.R.id.content)).getChildAt(0);
        root.getChildAt(1).performClick();
        CameraTestSupport.waitFor(() -> shadowOf(trimming).peekNextStartedActivity() != null);

        Intent next = shadowOf(trimming).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(holder.getFrameImage().getWidth() > 0);
        Bitmap cropped = holder.getCroppedImage();
        assertTrue(cropped.getWidth() <= 100 && cropped.getHeight() <= 200 && cropped.getWidth() > 0);
    }

    @Test
    public void withoutItsFrameTrimmingGoesHome() {
        ImageDataHolder.getInstance().setCapturedImage(CameraScreensTestApp.photo(200, 100));
        ImageDataHolder.getInstance().setFrameInfo(null);
        TrimmingActivity trimming = Robolectric.buildActivity(TrimmingActivity.class).setup().get();

        assertTrue(trimming.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(trimming).getNextStartedActivity().getComponent().getClassName());
    }
}
