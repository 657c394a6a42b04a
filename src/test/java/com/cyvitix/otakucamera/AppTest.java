package com.cyvitix.otakucamera;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import asia.abeja.bitmap.ImageCache;

import com.cyvitix.otakucamera.database.FrameInfoDAO;
import com.cyvitix.otakucamera.database.FramePackageInfoDAO;
import com.cyvitix.otakucamera.model.FramePackages;
import com.cyvitix.otakucamera.utils.ImageDataHolder;
import com.cyvitix.otakucamera.utils.ImageFilter;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppTest.FreshApp.class)
public class AppTest {

    /** App as a new process starts it: without the singletons of earlier tests. */
    public static class FreshApp extends App {
        @Override
        public void onCreate() {
            CameraTestSupport.freshStart();
            ReflectionHelpers.setStaticField(ImageDataHolder.class, "instance", null);
            ReflectionHelpers.setStaticField(ImageFilter.class, "instance", null);
            super.onCreate();
        }
    }

    @Test
    public void startCreatesTheCameraSingletons() throws Exception {
        final App app = (App) RuntimeEnvironment.getApplication();

        assertNotNull(FramePackageInfoDAO.getDataSource());
        assertNotNull(FrameInfoDAO.getDataSource());
        assertTrue(app.getDatabasePath("package.db").exists() && app.getDatabasePath("image.db").exists());
        assertNotNull(ImageDataHolder.getInstance());
        assertNotNull(ImageFilter.sharedInstance());
        assertNotNull(FramePackages.getInstance());
        ImageCache cache = app.getImageCache();
        assertNotNull(cache);
        // the disk side opens in the background
        final File dir = new File(app.getCacheDir(), "app_img_cache");
        CameraTestSupport.waitFor(() -> dir.isDirectory());
        assertTrue(dir.isDirectory());
    }
}
