/*
 * Drives MainActivity's news lists through the menu against the StandInServer. The tests cover
 * reading more pages, showing stored rows and a reload footer when offline, opening a category
 * from an article's label, and opening a tag's article list. They also cover asking again for a
 * first page the server refused and replacing lists while their first page is still loading.
 * main() and open() are the entry points other test classes reuse. Both wait until the list stops
 * changing, because a page still being fetched could otherwise land in the database that a later
 * test starts with.
 */
package com.cyvitix.otakucamera.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvitix.otakucamera.R;
import com.cyvitix.otakucamera.activity.FreshApplication;
import com.cyvitix.otakucamera.activity.MainActivity;
import com.cyvitix.otakucamera.activity.Screens;
import com.cyvitix.otakucamera.activity.TagArticleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.NewsService;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = FreshApplication.class)
public class NewsListsTest {

	@Test
	public void readMoreLoadsTheNextPage() throws Exception {
		MainActivity main = main();
		// Row 1 is "New"; readMore gets the path prefix to which page numbers are appended.
		Screens.readMore(open(main, 1, "articles/new?page=1"), "articles/new?page=");
	}

	@Test
	public void readMoreLoadsACategorysNextPage() throws Exception {
		// Row 9 is "EVENT" in MenuListFragmentTest's LABELS; the next-page path puts category
		// before page, unlike the first page's path.
		Screens.readMore(open(main(), 9, "articles/all?page=1&category=EVENT"), "articles/all?category=EVENT&page=");
	}

	@Test
	public void offlineAListShowsWhatWasStoredAndItsReloadFooter() throws Exception {
		MainActivity main = main();
		// Opened online first so its first page is stored before the network is cut.
		open(main, 2, "articles/top_posts?page=1");
		ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the app behaves as if the device is offline from here on.
		shadowOf(connectivity).setActiveNetworkInfo(null);

		// Switching to "New" and back makes Top Posts load again, now offline; New gets no path
		// because nothing is served to compare with.
		open(main, 1, null);
		// The served-titles check can pass only through the rows the online visit stored.
		ListView list = open(main, 2, "articles/top_posts?page=1");

		// The last adapter position is the footer row, which offline must show the reload text.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		assertEquals(View.VISIBLE, footer.getVisibility());
		assertEquals(main.getString(R.string.reload), ((TextView) footer.findViewById(R.id.reload_textview)).getText().toString());
	}

	@Test
	public void aCategoryLabelOpensThatCategory() throws Exception {
		MainActivity main = main();
		ListView list = MenuListFragmentTest.contentList(content(main));
		// row 1 is the first article, under the list's header
		TextView label = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.otaku_camera_list_item_type_Button);
		String category = label.getText().toString();

		label.performClick();

		Screens.until(() -> content(main) instanceof OneCategoryFragment);
		assertEquals(category, ((TextView) main.findViewById(R.id.title_TextView)).getText().toString());
		ListView categoryList = MenuListFragmentTest.contentList(content(main));
		// Waits until the new list's titles equal those served for that category's first page.
		Screens.untilEquals(Screens.served("articles/all?page=1&category=" + category), () -> Screens.titles(categoryList));
	}

	@Test
	public void aPopularTagOpensItsTagList() throws Exception {
		MainActivity main = main();
		ListView tags = open(main, 3, "tags/all?page=1");

		tags.performItemClick(tags.getAdapter().getView(0, null, tags), 0, 0);

		TagArticleActivity tagList = Screens.next(main);
		assertEquals("Popular Tags", ((TextView) tagList.findViewById(R.id.title_TextView)).getText().toString());
		ListView articles = (ListView) tagList.findViewById(R.id.tag_article_list_ListView);
		// The key of the first served tag, the row tapped at position 0, picks the tag's article
		// path.
		String key = new org.json.JSONObject(Screens.get("tags/all?page=1")).getJSONArray("tags").getJSONObject(0).getString("key");
		Screens.untilEquals(Screens.served("articles/all?page=1&tag=" + key), () -> Screens.titles(articles));
	}

	/** A list whose first page fails (the server answers "ng") ends its progress bar; its read-more footer asks again. */
	@Test
	public void aFailedFirstPageCanBeAskedForAgain() throws Exception {
		MainActivity main = main();
		StandInServer server = StandInServer.start();
		// Menu positions paired with paths by index: 1 New, 2 Top Posts, 3 Popular Tags, 4
		// Categories, 9 EVENT, 0 Otaku Camera.
		int[] rows = { 1, 2, 3, 4, 9, 0 };
		String[] paths = { "articles/new?page=1", "articles/top_posts?page=1", "tags/all?page=1",
				"articles/latest_by_category", "articles/all?page=1&category=EVENT", "articles/otaku_camera?page=1" };
		for (int i = 0; i < rows.length; i++) {
			// Only the part before "?" is matched, so every page of that endpoint answers "ng"
			// until the handlers are reset: "articles/all?page=1&category=EVENT" gives
			// "/v2/articles/all".
			server.handle("/v2/" + paths[i].split("\\?")[0],
					ex -> StandInServer.reply(ex, 200, "application/json", "{\"status\":\"ng\"}"));
			// No path: the refused page has nothing to compare with.
			ListView list = open(main, rows[i], null);
			try {
				Screens.until(() -> list.getAdapter() != null && footer(list).getVisibility() == View.VISIBLE);
			} finally {
				// In finally so that a timeout in the wait still restores the normal handlers;
				// otherwise the later rows and tests would keep getting "ng".
				NewsService.register(server);
			}
			assertEquals(View.GONE, content(main).getView().findViewById(R.id.first_read_progressbar).getVisibility());

			// The footer's tap asks for the first page again, which is now served normally.
			footer(list).performClick();
			Screens.untilShowsFirst(paths[i], list);
		}
	}

	/** A list replaced while its first page is on its way drops that page without error. */
	@Test
	public void aListLeftWhileItLoadsDropsItsPage() throws Exception {
		MainActivity main = main();
		// TopPostsFragment is last, so it is the list left showing, and the final check waits for
		// its first page.
		Fragment[] lists = { new NewFragment(), new PopularTagsFragment(), new LatestCategoryFragment(),
				new OneCategoryFragment("EVENT"), new OtakuCameraFragment(), new TopPostsFragment() };
		for (Fragment list : lists) {
			main.switchContents(list, "");
			// Runs the replacement now, so this list is already replaced by the next one before
			// its page returns.
			main.getSupportFragmentManager().executePendingTransactions();
			// the page comes back while the main thread is busy: the next list replaces this one first
			Thread.sleep(500);
		}
		Screens.untilShowsFirst("articles/top_posts?page=1", MenuListFragmentTest.contentList(content(main)));
	}

	private static View footer(ListView list) {
		// The last position is the footer row, both for reading more and for reload.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	/** Launches the app (English) and waits for the main screen's camera list. */
	public static MainActivity main() throws Exception {
		MainActivity main = (MainActivity) Screens.launch();
		ListView list = MenuListFragmentTest.contentList(content(main));
		Screens.untilShowsFirst("articles/otaku_camera?page=1", list);
		// a list that shows its end loads its next page: let that finish before another screen replaces it
		Screens.untilSteady(() -> Screens.titles(list));
		return main;
	}

	/** Opens a menu row and waits for its list to show what the server serves at the path (if given). */
	public static ListView open(MainActivity main, int row, String path) throws Exception {
		MenuListFragmentTest.tapMenuRow(main, row);
		// The menu hiding means the tap was handled and the content frame holds the new fragment.
		Screens.until(() -> !main.findViewById(android.R.id.list).isShown());
		ListView list = MenuListFragmentTest.contentList(content(main));
		if (path != null) {
			Screens.untilShowsFirst(path, list);
			// as in main(): a next page still loading would land in the next test's database
			Screens.untilSteady(() -> Screens.titles(list));
		}
		return list;
	}

	static Fragment content(MainActivity main) {
		// The fragment in the content frame is the list screen currently shown.
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}
}
