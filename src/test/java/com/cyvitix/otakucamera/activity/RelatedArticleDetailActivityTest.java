/*
 * Robolectric tests of the screen that shows a single article loaded by id from the local server.
 * Each test builds the activity through open, which starts the server and waits until the article
 * layout becomes visible. The tests then check the shown texts against the served JSON and fixed
 * data. They follow taps into GalleryActivity and TagArticleActivity through Screens.next, and one
 * calls onSuccess directly with an article whose body was blanked. Screens.next reads the intent
 * the activity started and builds that activity, so each assertion looks at a real next screen.
 */
package com.cyvitix.otakucamera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.cyvitix.otakucamera.R;
import com.cyvitix.otakucamera.ws.request.WsRequestArticleDetails;
import com.cyvitix.otakucamera.ws.response.WsResponseArticle;
import com.cyvitix.otakucamera.ws.util.TomWsUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = FreshApplication.class)
public class RelatedArticleDetailActivityTest {

	@Test
	public void loadsOneArticleByIdAndShowsIt() throws Exception {
		// Article 105 is the one whose served JSON and related data contain the fixed strings
		// asserted below.
		RelatedArticleDetailActivity related = open("105", "COSPLAY");
		// servedArticle comes from ArticleDetailActivityTest. It gives the JSON that the server
		// returns for the id, so page_views and body are compared with live data rather than
		// copies.
		JSONObject article = ArticleDetailActivityTest.servedArticle("105");

		// These are only texts of shown views, in drawing order. Hidden views and empty TextViews
		// are left out.
		List<String> texts = Screens.visibleTexts(related);

		String body = article.getString("body");
		// The screen is expected to show the body without its first character, so the served body
		// minus its first character is what must appear.
		for (String shown : Arrays.asList("COSPLAY", article.getString("page_views"), body.substring(1),
				"Photo frames for the festival season", "Cosplay makeup tips from the pros", "#Cosplay Guide", "#Comiket",
				"Great shots!", "Thanks!", "Where was this taken?")) {
			// The message lists every visible text, so a failure shows what was on the screen
			// instead.
			assertTrue(shown + " in " + texts, texts.contains(shown));
		}
	}

	/** The top image opens the gallery on the article's first image, grid cell p on image p + 2; with the article's id. */
	@Test
	public void theGalleryOpensAtTheTappedImageWithTheArticleId() throws Exception {
		RelatedArticleDetailActivity related = open("105", "COSPLAY");

		// getNextStartedActivity consumes each intent, so the two next calls below get the
		// top-image intent and then the grid intent, in that order.
		related.findViewById(R.id.article_detail_pager_item_top_WebImageView).performClick();
		GalleryActivity fromTop = Screens.next(related);
		AbsListView grid = (AbsListView) related.findViewById(R.id.article_detail_pager_item_photo_GridView);
		// The item view comes fresh from the adapter because performItemClick only needs a view
		// for the listener. Position 0 is the first grid cell.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		GalleryActivity fromGrid = Screens.next(related);

		// The top image opens at 1 of 5. Grid cell 0 opens at 0 + 2 = 2, following the p + 2 rule
		// in the method's comment.
		assertEquals("1", text(fromTop, R.id.gallery_pager_currentnum_TextView));
		assertEquals("5", text(fromTop, R.id.gallery_pager_maxnum_TextView));
		assertEquals("2", text(fromGrid, R.id.gallery_pager_currentnum_TextView));
		// Both routes have to carry the article id as the ARTICLE_ID extra, because the gallery
		// stores that id when it counts page views.
		assertEquals("105", fromTop.getIntent().getStringExtra("ARTICLE_ID"));
		assertEquals("105", fromGrid.getIntent().getStringExtra("ARTICLE_ID"));
	}

	@Test
	public void aSingleRelatedTagOpensItsListUnderRelatedTags() throws Exception {
		RelatedArticleDetailActivity related = open("106", "MANGA");

		// Article 106 has one related tag, and it sits in the first related-tag frame.
		related.findViewById(R.id.article_detail_pager_item_related_tag1_FrameLayout).performClick();

		TagArticleActivity tag = Screens.next(related);
		// The tag list receives the tag's key as its id extra and shows "Related Tags" as its
		// title.
		assertEquals("shonen", tag.getIntent().getStringExtra("id"));
		assertEquals("Related Tags", text(tag, R.id.title_TextView));
	}

	/** An article whose body is empty shows with an empty body. */
	@Test
	public void anArticleWithAnEmptyBodyShows() throws Exception {
		RelatedArticleDetailActivity related = open("105", "COSPLAY");
		// The test fetches article 105 itself through TomWsUtil, the same call shape the activity
		// uses. It then changes bodyText and feeds the result to the activity.
		WsRequestArticleDetails request = new WsRequestArticleDetails();
		request.id = "105";
		WsResponseArticle article = TomWsUtil.responseArticleDetails(related, request).articleList.get(0);
		// An empty string rather than null: the test only checks that an empty body leaves the
		// body TextView empty.
		article.bodyText = "";

		// onSuccess is called on the test thread, which Robolectric treats as the main thread, so
		// the views are updated when it returns.
		related.onSuccess(article);

		assertEquals("", text(related, R.id.article_detail_pager_item_body_TextView));
	}

	static RelatedArticleDetailActivity open(String id, String title) throws Exception {
		// Starting the server is left to each open call. TagArticleActivityTest and
		// SettingActivityTest do the same in their own helpers.
		StandInServer.start();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RelatedArticleDetailActivity.class)
				.putExtra("id", id).putExtra("title", title);
		RelatedArticleDetailActivity related = Robolectric.buildActivity(RelatedArticleDetailActivity.class, intent).setup().get();
		// The article layout only turns visible once the load has finished. Waiting for that means
		// each test starts with the data already on screen.
		View article = related.findViewById(R.id.article_detail_pager_item_LinearLayout);
		// until gives up with "timed out" after about 10 s of real time.
		Screens.until(() -> article.getVisibility() == View.VISIBLE);
		return related;
	}

	private static String text(android.app.Activity activity, int id) {
		// This throws a ClassCastException if the id is not a TextView, and a NullPointerException
		// if the activity has no such view.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
