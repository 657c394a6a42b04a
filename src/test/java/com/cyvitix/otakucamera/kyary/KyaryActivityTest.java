package com.cyvitix.otakucamera.kyary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.cyvitix.otakucamera.CameraScreensTestApp;
import com.cyvitix.otakucamera.R;
import com.cyvitix.otakucamera.model.FrameInformation;
import com.cyvitix.otakucamera.utils.ImageDataHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = CameraScreensTestApp.class)
public class KyaryActivityTest {

    @Test
    public void kyaryScreensShowTheirExpiryDialogAndGoHome() {
        ImageDataHolder.getInstance().setCapturedImage(CameraScreensTestApp.photo(64, 48));
        ImageDataHolder.getInstance().setFrameInfo(new FrameInformation("kyary", "kyary_ja_1.png", null, "ja", false));
        for (Class<? extends KyaryActivity> screen : java.util.Arrays.asList(
                HomeActivity.class, FrameSelectActivity.class, TrimmingActivity.class)) {
            KyaryActivity kyary = Robolectric.buildActivity(screen).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            MessageDialogFragment dialog = (MessageDialogFragment) kyary.getSupportFragmentManager().findFragmentByTag("dialog");
            AlertDialog alert = (AlertDialog) dialog.getDialog();
            assertEquals(kyary.getString(R.string.kyary_expired_message), shadowOf(alert).getMessage().toString());

            alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(kyary).getNextStartedActivity();
            assertEquals(com.cyvitix.otakucamera.HomeActivity.class.getName(), next.getComponent().getClassName());
            assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        }
    }
}
