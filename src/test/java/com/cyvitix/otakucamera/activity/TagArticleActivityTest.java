/*
 * Robolectric tests of the list of one tag's articles, loaded from the local server's articles/all
 * pages. open builds the activity with the tag's key, name and header title as extras. The first
 * test compares the list with the server's page 1, taps a row into ArticleDetailActivity, and
 * checks the header, pager size and position there. It also opens the settings. The second test
 * waits for page 1 and uses Screens.readMore to check that page 2 is added.
 */
package com.cyvitix.otakucamera.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvitix.otakucamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = FreshApplication.class)
public class TagArticleActivityTest {

	/** The tag's articles; a row opens the article pager over them; the settings button opens the settings. */
	@Test
	public void listsTheTagsArticlesOpensThemAndTheSettings() throws Exception {
		TagArticleActivity tags = open("akihabara", "Akihabara", "Popular Tags");
		ListView list = (ListView) tags.findViewById(R.id.tag_article_list_ListView);
		// The whole list must equal page 1 exactly. This assumes akihabara's rows do not make the
		// list load a second page.
		Screens.untilEquals(Screens.served("articles/all?page=1&tag=akihabara"), () -> Screens.titles(list));

		// Row 1's item view comes fresh from the adapter, and the click goes to its cassette
		// layout, which holds the row's click listener.
		list.getAdapter().getView(1, null, list).findViewById(R.id.one_category_list_item_casette_LinearLayout).performClick();
		ArticleDetailActivity detail = Screens.next(tags);
		// The header title extra is passed on to the detail screen's title bar.
		assertEquals("Popular Tags", ((TextView) detail.findViewById(R.id.title_TextView)).getText().toString());
		// The pager holds one page fewer than the adapter has items. For example, 11 adapter items
		// give 10 article pages.
		assertEquals(list.getAdapter().getCount() - 1, ArticleDetailActivityTest.pager(detail).getAdapter().getCount());
		// The pager opens at index 1, the row that was tapped.
		assertEquals(1, ArticleDetailActivityTest.pager(detail).getCurrentItem());

		tags.findViewById(R.id.title_right_setting_Button).performClick();
		assertEquals(SettingActivity.class, Screens.next(tags).getClass());
	}

	@Test
	public void readMoreLoadsTheTagsNextPage() throws Exception {
		TagArticleActivity tags = open("comiket", "Comiket", "Popular Tags");
		ListView list = (ListView) tags.findViewById(R.id.tag_article_list_ListView);
		// untilShowsFirst only checks the prefix, because comiket's rows may make the list load
		// page 2 by itself.
		Screens.untilShowsFirst("articles/all?page=1&tag=comiket", list);

		// The path ends in "page=", so readMore fetches "...page=1" and "...page=2". Both are
		// expected to give the same items as the page=1&tag= form above.
		Screens.readMore(list, "articles/all?tag=comiket&page=");
	}

	static TagArticleActivity open(String key, String name, String headerTitle) throws Exception {
		// Each open starts the server itself, which SettingActivityTest relies on when it reuses
		// this helper.
		StandInServer.start();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TagArticleActivity.class)
				.putExtra("id", key).putExtra("title", name).putExtra("header_title", headerTitle);
		return Robolectric.buildActivity(TagArticleActivity.class, intent).setup().get();
	}
}
