/*
 * Static helpers for the screen tests. freshStart runs from CameraScreensTestApp.onCreate before
 * each test's application starts. waitFor polls until background work has posted its results to
 * the main thread.
 */
package com.cyvitix.otakucamera;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.cyvitix.otakucamera.database.FrameInfoDAO;
import com.cyvitix.otakucamera.database.FramePackageInfoDAO;
import com.cyvitix.otakucamera.model.FramePackages;
import com.cyvitix.otakucamera.utils.TimestampHelper;

import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/** Test set-up for the camera's singletons, which outlive one test's application otherwise. */
public class CameraTestSupport {

    /** Forgets the singletons of earlier tests and gives the device 400 MB of free internal storage. */
    public static void freshStart() {
        // Nulls the static instance field of each class, dropping the object an earlier test left
        // there.
        for (Class<?> c : new Class<?>[] { FramePackageInfoDAO.class, FrameInfoDAO.class, FramePackages.class }) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        ReflectionHelpers.setStaticField(TimestampHelper.class, "mInstance", null);
        // Total, free and available block counts are all 100000 for the data directory, so storage
        // checks see nothing in use.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
    }

    /** Runs the main looper until the condition holds (background tasks post their results there). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked before each idle, so a condition that already holds costs
        // nothing. The loop gives up after 500 rounds of 20 ms, about ten seconds, and returns
        // silently, so the caller's next assertion is what reports the failure.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
