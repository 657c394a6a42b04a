package com.cyvitix.otakucamera.application;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cyvitix.otakucamera.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TokyoCyviTixApplicationTest {

	@Test
	public void applicationStartsWithTheNewsTablesAndNoScreenMove() {
		Application app = RuntimeEnvironment.getApplication();

		assertTrue(app instanceof TokyoCyviTixApplication);
		for (String table : new String[] { "NEWARTICLE", "NEWSPECIAL", "TOPPOSTS", "ONECATEGORY", "OTAKUCAMERA", "LATESTCATEGORY", "TAG" }) {
			assertTrue(table, app.getDatabasePath(table).exists());
		}
		assertFalse(PreferenceUtil.getBoolean(app, "MOVE_ACTIVITY_FLAG", true));
	}
}
