/*
 * Covers the kyary screens under CameraScreensTestApp. Three KyaryActivity subclasses each show an
 * expiry message dialog whose positive button returns to the camera's HomeActivity with the back
 * stack cleared. The QR reader survives its preview surface being created, resized and destroyed
 * on a device without a camera. A trim whose crop box has no size shows and hides its progress
 * dialog without starting another screen. The shared ImageDataHolder is filled with a photo and a
 * kyary frame before any screen that needs them is built.
 */
package com.cyvitix.otakucamera.kyary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.cyvitix.otakucamera.CameraScreensTestApp;
import com.cyvitix.otakucamera.CameraTestSupport;
import com.cyvitix.otakucamera.R;
import com.cyvitix.otakucamera.kyary.qr.QRCodeReaderActivity;
import com.cyvitix.otakucamera.model.FrameInformation;
import com.cyvitix.otakucamera.utils.ImageDataHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = CameraScreensTestApp.class)
public class KyaryActivityTest {

    @Test
    public void kyaryScreensShowTheirExpiryDialogAndGoHome() {
        // Filled once, before the loop, and kept for all three screens, so each finds a photo and
        // a kyary frame in the holder when it is created.
        ImageDataHolder.getInstance().setCapturedImage(CameraScreensTestApp.photo(64, 48));
        ImageDataHolder.getInstance().setFrameInfo(new FrameInformation("kyary", "kyary_ja_1.png", null, "ja", false));
        for (Class<? extends KyaryActivity> screen : java.util.Arrays.asList(
                HomeActivity.class, FrameSelectActivity.class, TrimmingActivity.class)) {
            KyaryActivity kyary = Robolectric.buildActivity(screen).setup().get();
            // Idling the main looper runs posted work, so the dialog fragment is committed before
            // it is looked up by the "dialog" tag.
            shadowOf(Looper.getMainLooper()).idle();
            MessageDialogFragment dialog = (MessageDialogFragment) kyary.getSupportFragmentManager().findFragmentByTag("dialog");
            AlertDialog alert = (AlertDialog) dialog.getDialog();
            assertEquals(kyary.getString(R.string.kyary_expired_message), shadowOf(alert).getMessage().toString());

            alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Runs the work the click posted before the started intent is read.
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(kyary).getNextStartedActivity();
            // The fully qualified name is the camera's HomeActivity, not the HomeActivity of this
            // package tested in the loop.
            assertEquals(com.cyvitix.otakucamera.HomeActivity.class.getName(), next.getComponent().getClassName());
            // A bit test, so other flags set alongside CLEAR_TOP do not fail it.
            assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        }
    }

    @Test
    public void qrReaderOnADeviceWithNoCameraShowsAndLeavesItsPreview() {
        QRCodeReaderActivity reader = Robolectric.buildActivity(QRCodeReaderActivity.class).setup().get();
        SurfaceView preview = (SurfaceView) reader.findViewById(R.id.preview);
        SurfaceHolder holder = preview.getHolder();
        // The fake holder's callbacks are those the activity registered; calling them in created,
        // changed, destroyed order walks the preview's life without a real surface.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 320, 470);
            callback.surfaceDestroyed(holder);
        }
        // The reader must stay open when no camera can be opened.
        assertFalse(reader.isFinishing());
    }

    @Test
    public void aTrimThatCannotCropOpensNoPreview() throws Exception {
        // A panorama photo: its preview is lower than the trim box's margin, so the box has no size.
        ImageDataHolder.getInstance().setCapturedImage(CameraScreensTestApp.photo(640, 20));
        // The same kyary frame as in the first test; only the photo's shape differs.
        ImageDataHolder.getInstance().setFrameInfo(new FrameInformation("kyary", "kyary_ja_1.png", null, "ja", false));
        ActivityController<TrimmingActivity> controller = Robolectric.buildActivity(TrimmingActivity.class).setup();
        // Window focus is delivered, as on a device, before the trim button is pressed.
        controller.windowFocusChanged(true);
        TrimmingActivity trimming = controller.get();

        trimming.findViewById(R.id.trimingButton).performClick();
        // Right after the click, the progress dialog is the latest dialog shown, while the crop
        // work is still running.
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Waits for the crop work to end and hide the dialog.
        CameraTestSupport.waitFor(() -> !progress.isShowing());
        assertFalse(progress.isShowing());
        // No activity is started, so a crop that fails leaves the user on the trim screen.
        assertNull(shadowOf(trimming).getNextStartedActivity());
    }
}
