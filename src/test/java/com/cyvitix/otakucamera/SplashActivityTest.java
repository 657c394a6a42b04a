package com.cyvitix.otakucamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.cyvitix.otakucamera.database.FramePackageInfoDAO;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = CameraScreensTestApp.class)
public class SplashActivityTest {

    @Rule
    public final StandInServerRule server = new StandInServerRule();

    @Test
    public void splashInstallsTheDefaultPackagesThenOpensTheNormalHome() throws Exception {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        CameraTestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertTrue(FramePackageInfoDAO.getDataSource().findPackageInfo("default01.ja").isDownloaded());
        // the Kyary campaign is over: the normal home with its feed list, not the campaign home
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        assertNotNull(home.findViewById(R.id.top_frame_list));
    }

    @Test
    public void aSplashLeftBeforeItsDelayOpensNoHomeScreen() throws Exception {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        final SplashActivity splash = controller.get();
        CameraTestSupport.waitFor(() -> ReflectionHelpers.<Boolean>getField(splash, "mSntpLoaded")
                && ReflectionHelpers.<Boolean>getField(splash, "mPackageInstalled"));
        // the user presses back while the splash is still up
        splash.finish();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        assertNull(shadowOf(splash).peekNextStartedActivity());
    }
}
