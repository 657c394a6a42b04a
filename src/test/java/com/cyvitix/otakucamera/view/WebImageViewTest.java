/*
 * Opens the main screen through NewsListsTest and finds the news ListView and the tomcache folder
 * under the app's cache dir. It hands Screens.untilEquals the count of files in that folder, with
 * 1 as the expected value. It then takes the list's WebImageView and checks that the view's own
 * cache has an entry for its URI.
 */
package com.cyvitix.otakucamera.view;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.cyvitix.otakucamera.R;
import com.cyvitix.otakucamera.activity.FreshApplication;
import com.cyvitix.otakucamera.activity.MainActivity;
import com.cyvitix.otakucamera.activity.Screens;
import com.cyvitix.otakucamera.fragment.NewsListsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = FreshApplication.class)
public class WebImageViewTest {

	/** The list rows' images (cache="file") are downloaded once and kept in the file cache. */
	@Test
	public void theListsImagesAreKeptInTheFileCache() throws Exception {
		MainActivity main = NewsListsTest.main();
		ListView list = (ListView) main.findViewById(R.id.otaku_camera_list_ListView);
		File cache = new File(main.getCacheDir(), "tomcache");

		// the first row's image (the only one on screen)
		Screens.untilEquals(1, () -> cache.list() == null ? 0 : cache.list().length);
		// The count above treats a missing folder as zero files, because list() gives null for a
		// folder that does not exist yet.
		WebImageView image = (WebImageView) Screens.find(list, WebImageView.class);
		assertTrue(image.getCache().get(image.getUri()) != null);
	}
}
