/*
 * Checks that one start of the application under Robolectric creates everything the app's start is
 * expected to make: the seven news database files, a stored false for the screen-move flag, the
 * camera's two databases and DAO data sources, and the camera singletons. The test runs under
 * FreshApplication, which clears what earlier tests in the same JVM left in those singletons
 * before the real onCreate runs, so each non-null check shows what this start built.
 */
package com.cyvitix.otakucamera.application;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cyvitix.otakucamera.App;
import com.cyvitix.otakucamera.CameraTestSupport;
import com.cyvitix.otakucamera.database.FrameInfoDAO;
import com.cyvitix.otakucamera.database.FramePackageInfoDAO;
import com.cyvitix.otakucamera.model.FramePackages;
import com.cyvitix.otakucamera.util.PreferenceUtil;
import com.cyvitix.otakucamera.utils.ImageDataHolder;
import com.cyvitix.otakucamera.utils.ImageFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = TokyoCyviTixApplicationTest.FreshApplication.class)
public class TokyoCyviTixApplicationTest {

	/** The application as a new process starts it: without the camera singletons of earlier tests. */
	public static class FreshApplication extends TokyoCyviTixApplication {
		@Override
		public void onCreate() {
			// freshStart runs and both instance fields are nulled before super.onCreate, so the
			// non-null checks in the test can pass only if onCreate built these objects again.
			CameraTestSupport.freshStart();
			ReflectionHelpers.setStaticField(ImageDataHolder.class, "instance", null);
			ReflectionHelpers.setStaticField(ImageFilter.class, "instance", null);
			super.onCreate();
		}
	}

	@Test
	public void applicationStartsWithTheNewsTablesTheCameraSingletonsAndNoScreenMove() {
		Application app = RuntimeEnvironment.getApplication();

		assertTrue(app instanceof TokyoCyviTixApplication);
		for (String table : new String[] { "NEWARTICLE", "NEWSPECIAL", "TOPPOSTS", "ONECATEGORY", "OTAKUCAMERA", "LATESTCATEGORY", "TAG" }) {
			assertTrue(table, app.getDatabasePath(table).exists());
		}
		// The default passed is true, so this passes only if the start stored false, not merely
		// because the key is absent.
		assertFalse(PreferenceUtil.getBoolean(app, "MOVE_ACTIVITY_FLAG", true));
		// the camera's part of the start (App.onCreate)
		assertTrue(app.getDatabasePath("package.db").exists() && app.getDatabasePath("image.db").exists());
		assertNotNull(FramePackageInfoDAO.getDataSource());
		assertNotNull(FrameInfoDAO.getDataSource());
		assertNotNull(ImageDataHolder.getInstance());
		assertNotNull(ImageFilter.sharedInstance());
		assertNotNull(FramePackages.getInstance());
		// The cast needs the application to be an App; a ClassCastException here, rather than an
		// assertion failure, means that no longer holds.
		assertNotNull(((App) app).getImageCache());
	}
}
