/*
 * Walks all eighteen menu rows. For each row it opens the slide menu, taps the row and waits for
 * the menu to hide. It then checks the fragment class, the title label and that the list shows
 * what the StandInServer serves for that row's first page. LABELS, SCREENS and PATHS are indexed
 * by menu position: the first five positions have their own fragment and path, and positions 5 to
 * 17 all open OneCategoryFragment with the label as the category. tapMenuRow and contentList are
 * shared with NewsListsTest.
 */
package com.cyvitix.otakucamera.fragment;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvitix.otakucamera.R;
import com.cyvitix.otakucamera.activity.FreshApplication;
import com.cyvitix.otakucamera.activity.MainActivity;
import com.cyvitix.otakucamera.activity.Screens;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = FreshApplication.class)
public class MenuListFragmentTest {

	private static final String[] LABELS = { "Otaku Camera", "New", "Top Posts", "Popular Tags", "Categories",
			"SPECIAL", "ANIME", "ART", "COSPLAY", "EVENT", "FIGURE", "FOOD", "GAME", "MANGA", "MOVIE", "MUSIC", "PRODUCT",
			"VOCALOID" };
	private static final Class<?>[] SCREENS = { OtakuCameraFragment.class, NewFragment.class, TopPostsFragment.class,
			PopularTagsFragment.class, LatestCategoryFragment.class };
	private static final String[] PATHS = { "articles/otaku_camera?page=1", "articles/new?page=1",
			"articles/top_posts?page=1", "tags/all?page=1", "articles/latest_by_category" };

	/** Each row, tapped after the menu is opened again, shows its screen with the server's first page. */
	@Test
	public void eachMenuRowOpensItsListWithTheServersItems() throws Exception {
		MainActivity main = NewsListsTest.main();

		// row % 18 visits positions 1 to 17 and then 0, so the camera row, already shown at
		// launch, is tapped last, after another screen has replaced it.
		for (int row = 1; row <= 18; row++) {
			int position = row % 18;
			tapMenuRow(main, position);
			Screens.until(() -> !main.findViewById(android.R.id.list).isShown());

			Fragment content = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
			// SCREENS has five entries, so position 5 ("SPECIAL") is the first category row.
			boolean category = position >= SCREENS.length;
			assertEquals(category ? OneCategoryFragment.class : SCREENS[position], content.getClass());
			assertEquals(LABELS[position], ((TextView) main.findViewById(R.id.title_TextView)).getText().toString());
			ListView list = contentList(content);
			// The first-read progress bar going away marks the end of the first request, before
			// the titles are compared.
			Screens.until(() -> content.getView().findViewById(R.id.first_read_progressbar).getVisibility() == View.GONE);
			String path = category ? "articles/all?page=1&category=" + LABELS[position] : PATHS[position];
			Screens.untilShowsFirst(path, list);
			if (category) {
				// a list whose end shows loads its next page: let that finish before the next row replaces it
				int total = new JSONObject(Screens.get(path)).getInt("total_count");
				Screens.until(() -> Screens.titles(list).size() == total);
			}
		}
	}

	static void tapMenuRow(MainActivity main, int position) {
		// toggle opens the menu, so android.R.id.list is shown and its adapter can build the row
		// view.
		main.toggle();
		ListView menu = (ListView) main.findViewById(android.R.id.list);
		ListAdapter adapter = menu.getAdapter();
		// The row's view, its position and an id equal to the position go to performItemClick, as
		// a real tap would send them.
		menu.performItemClick(adapter.getView(position, null, menu), position, position);
	}

	/** The list the screen shows (full or simple, whichever is visible). */
	static ListView contentList(Fragment content) {
		return (ListView) Screens.find(content.getView(), ListView.class);
	}
}
