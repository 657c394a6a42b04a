package com.cyvitix.otakucamera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvitix.otakucamera.R;
import com.cyvitix.otakucamera.fragment.NewsListsTest;
import com.handmark.pulltorefresh.extras.viewpager.PullToRefreshViewPager;
import com.cyvitix.otakucamera.util.PreferenceUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = FreshApplication.class)
public class ArticleDetailActivityTest {

	@Test
	public void aListRowOpensItsArticleWithItsParts() throws Exception {
		ArticleDetailActivity detail = openFirstArticle();
		JSONObject article = servedArticle("101");

		List<String> texts = Screens.texts(page(detail, article.getString("title")));

		String body = article.getString("body");
		for (String shown : Arrays.asList(article.getString("title"), article.getString("category"),
				article.getString("likes_count"), article.getString("comments_count"), body.substring(0, 1), body.substring(1),
				"Ramen shop serves anime-themed bowls", "Street murals bring characters to life", "#Akihabara",
				"Great shots!", "Thanks!", "Near the station exit.", "Where was this taken?")) {
			assertTrue(shown + " in " + texts, texts.contains(shown));
		}
		View page = page(detail, article.getString("title"));
		assertEquals(1, ((ListView) page.findViewById(R.id.article_detail_pager_item_video_ListView)).getAdapter().getCount());
		// the grid shows the photos after the top image's two entries
		assertEquals(2, ((AbsListView) page.findViewById(R.id.article_detail_pager_item_photo_GridView)).getAdapter().getCount());
	}

	@Test
	public void aVideoTapOpensTheVideoLink() throws Exception {
		ArticleDetailActivity detail = openFirstArticle();
		ListView videos = (ListView) page(detail, servedArticle("101").getString("title")).findViewById(R.id.article_detail_pager_item_video_ListView);

		videos.performItemClick(videos.getAdapter().getView(0, null, videos), 0, 0);

		Intent opened = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(servedArticle("101").getJSONArray("videos").getJSONObject(0).getString("link"), opened.getDataString());
	}

	@Test
	public void aPhotoTapOpensTheGalleryAtThatPhoto() throws Exception {
		ArticleDetailActivity detail = openFirstArticle();
		AbsListView photos = (AbsListView) page(detail, servedArticle("101").getString("title")).findViewById(R.id.article_detail_pager_item_photo_GridView);

		photos.performItemClick(photos.getAdapter().getView(1, null, photos), 1, 1);

		GalleryActivity gallery = Screens.next(detail);
		// grid cell 1 is the article's fourth photo: page 3 of the gallery's 4 - 1
		assertEquals("3", ((TextView) gallery.findViewById(R.id.gallery_pager_currentnum_TextView)).getText().toString());
		assertEquals("101", gallery.getIntent().getStringExtra("ARTICLE_ID"));
		assertTrue(gallery.getIntent().getStringExtra("value").endsWith("101_4_agr.png"));
	}

	@Test
	public void relatedPostsAndTagsOpenTheirScreens() throws Exception {
		ArticleDetailActivity detail = openFirstArticle();
		View page = page(detail, servedArticle("101").getString("title"));

		page.findViewById(R.id.article_detail_pager_item_related_post1_LinearLayout).performClick();
		RelatedArticleDetailActivity related = Screens.next(detail);
		assertEquals("103", related.getIntent().getStringExtra("id"));

		page.findViewById(R.id.article_detail_pager_item_related_tag1_FrameLayout).performClick();
		TagArticleActivity tag = Screens.next(detail);
		assertEquals("akihabara", tag.getIntent().getStringExtra("id"));
		assertEquals("Related Tags", ((TextView) tag.findViewById(R.id.title_TextView)).getText().toString());
		assertFalse(PreferenceUtil.getBoolean(detail, "MOVE_ACTIVITY_FLAG", true));
	}

	/** The New pager holds the specials, then the new articles; its right button loads more new ones, its left one goes back. */
	@Test
	public void theNewPagersButtonsLoadTheNextPageAndGoBack() throws Exception {
		pageNewPastItsEnd(false);
	}

	/** With the simple lists, the pager holds the new articles only, also after loading more. */
	@Test
	public void theSimpleNewPagerLoadsTheNextPage() throws Exception {
		pageNewPastItsEnd(true);
	}

	@Test
	public void pullingPastTheLastPageLoadsTheNextPage() throws Exception {
		ArticleDetailActivity detail = openNewAtItsEnd(false);
		int loaded = pager(detail).getAdapter().getCount();
		View pull = detail.findViewById(R.id.article_detail_ViewPager);

		long t = SystemClock.uptimeMillis();
		float y = pull.getHeight() / 2f;
		float[] xs = { pull.getWidth() - 10, pull.getWidth() - 30, pull.getWidth() / 2f, 40, 10 };
		for (int i = 0; i < xs.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, xs[i], y, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, y, 0));

		int next = loaded + Screens.served("articles/new?page=2").size();
		Screens.untilEquals(next, () -> pager(detail).getAdapter().getCount());
	}

	private static void pageNewPastItsEnd(boolean simple) throws Exception {
		ArticleDetailActivity detail = openNewAtItsEnd(simple);
		List<String> first = Screens.served("articles/new?page=1");
		List<String> second = Screens.served("articles/new?page=2");
		ViewPager pager = pager(detail);
		int loaded = pager.getAdapter().getCount();
		assertEquals(loaded - 1, pager.getCurrentItem());

		page(detail, first.get(first.size() - 1)).findViewById(R.id.article_detail_pager_right_Button).performClick();
		Screens.untilEquals(loaded + second.size(), () -> pager.getAdapter().getCount());
		Screens.untilEquals(loaded, () -> pager.getCurrentItem());

		page(detail, second.get(0)).findViewById(R.id.article_detail_pager_left_Button).performClick();
		Screens.untilEquals(loaded - 1, () -> pager.getCurrentItem());
	}

	/**
	 * Opens the article pager on the last row of the New list's first page (rows tall enough that the list
	 * loads no more by itself), with the simple lists chosen or not.
	 */
	private static ArticleDetailActivity openNewAtItsEnd(boolean simple) throws Exception {
		MainActivity main = NewsListsTest.main();
		ListView list = NewsListsTest.open(main, 1, "articles/new?page=1");
		int rows = Screens.served("articles/new?page=1").size();
		list.getAdapter().getView(list.getHeaderViewsCount() + rows - 1, null, list)
				.findViewById(R.id.new_list_item_casette_LinearLayout).performClick();
		PreferenceUtil.putString(main, "SIMPLE_MODE_KEY", simple ? "1" : "");
		ArticleDetailActivity detail = Screens.next(main);
		Screens.settle(300);
		return detail;
	}

	@Test
	public void aSpecialSlideOpensItsArticle() throws Exception {
		MainActivity main = NewsListsTest.main();
		NewsListsTest.open(main, 1, "articles/new?page=1");
		JSONArray specials = new JSONObject(Screens.get("articles/new?page=1")).getJSONArray("specials");
		ViewPager slides = (ViewPager) main.findViewById(R.id.new_list_ViewPagr);
		assertEquals(specials.length(), slides.getAdapter().getCount());

		main.findViewById(R.id.special_pager_list_item_Button).performClick();

		ArticleDetailActivity detail = Screens.next(main);
		assertEquals(0, pager(detail).getCurrentItem());
		assertEquals("New", ((TextView) detail.findViewById(R.id.title_TextView)).getText().toString());
		assertTrue(Screens.texts(page(detail, specials.getJSONObject(0).getString("title"))).contains("SPECIAL"));
	}

	@Test
	public void backClearsTheMoveFlag() throws Exception {
		ArticleDetailActivity detail = openFirstArticle();
		assertTrue(PreferenceUtil.getBoolean(detail, "MOVE_ACTIVITY_FLAG", false));

		detail.findViewById(R.id.title_left_back_Button).performClick();

		assertFalse(PreferenceUtil.getBoolean(detail, "MOVE_ACTIVITY_FLAG", true));
		assertTrue(detail.isFinishing());
	}

	@Test
	public void theFirstVisitHintShowsOnce() throws Exception {
		Intent tapped = tapFirstArticle(NewsListsTest.main());

		ArticleDetailActivity first = Robolectric.buildActivity(ArticleDetailActivity.class, tapped).create().get();
		ArticleDetailActivity second = Robolectric.buildActivity(ArticleDetailActivity.class, tapped).create().get();

		assertEquals(View.VISIBLE, first.findViewById(R.id.article_detail_animation_LinearLayout).getVisibility());
		assertEquals(View.GONE, second.findViewById(R.id.article_detail_animation_LinearLayout).getVisibility());
	}

	/** Taps the first article of the main screen's camera list; returns what that starts. */
	static Intent tapFirstArticle(MainActivity main) {
		ListView list = (ListView) main.findViewById(R.id.otaku_camera_list_ListView);
		list.getAdapter().getView(1, null, list).findViewById(R.id.otaku_camera_list_item_casette_LinearLayout).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	/** The article screen the camera list's first article opens, with its pages shown. */
	static ArticleDetailActivity openFirstArticle() throws Exception {
		Intent tapped = tapFirstArticle(NewsListsTest.main());
		ArticleDetailActivity detail = Robolectric.buildActivity(ArticleDetailActivity.class, tapped).setup().get();
		// the pages show their videos and photos on the next turn of the main loop
		Screens.settle(300);
		return detail;
	}

	/** The pager page that shows the article with this title. */
	static View page(ArticleDetailActivity detail, String title) {
		ViewGroup pager = pager(detail);
		for (int i = 0; i < pager.getChildCount(); i++) {
			TextView shown = (TextView) pager.getChildAt(i).findViewById(R.id.article_detail_pager_item_title_TextView);
			if (title.equals(shown.getText().toString())) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page shows " + title);
	}

	static ViewPager pager(ArticleDetailActivity detail) {
		return ((PullToRefreshViewPager) detail.findViewById(R.id.article_detail_ViewPager)).getRefreshableView();
	}

	static JSONObject servedArticle(String id) throws Exception {
		JSONArray articles = new JSONObject(Screens.get("articles/details?id=" + id)).getJSONArray("articles");
		return articles.getJSONObject(0);
	}
}
