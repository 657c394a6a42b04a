/*
 * Calls TomWsUtil's request helpers against the StandInServer, which the @Before method starts
 * before every test. Each call takes a filled request object and returns a parsed response, whose
 * lists and string fields are then checked. The expected ids, counts and flags are fixed by the
 * server's data set, so they change if that data does. The last test checks that an error status
 * and an unreachable server both come back as null.
 */
package com.cyvitix.otakucamera.ws.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.cyvitix.otakucamera.util.CommentsParserUtil;
import com.cyvitix.otakucamera.ws.request.WsRequestArticleCategory;
import com.cyvitix.otakucamera.ws.request.WsRequestArticleDetails;
import com.cyvitix.otakucamera.ws.request.WsRequestArticleLatestCategory;
import com.cyvitix.otakucamera.ws.request.WsRequestArticleNew;
import com.cyvitix.otakucamera.ws.request.WsRequestArticleOtakuCamera;
import com.cyvitix.otakucamera.ws.request.WsRequestArticleTopPost;
import com.cyvitix.otakucamera.ws.request.WsRequestTagAll;
import com.cyvitix.otakucamera.ws.response.Comments;
import com.cyvitix.otakucamera.ws.response.WsResponseArticle;
import com.cyvitix.otakucamera.ws.response.WsResponseArticleCategory;
import com.cyvitix.otakucamera.ws.response.WsResponseArticleDetails;
import com.cyvitix.otakucamera.ws.response.WsResponseArticleNew;
import com.cyvitix.otakucamera.ws.response.WsResponseTagAll;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TomWsUtilTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws Exception {
		StandInServer.start();
	}

	/**
	 * Reduces a response's articles to their idText values in order, so a whole page can be
	 * compared with one List.of.
	 */
	private static List<String> ids(List<WsResponseArticle> articles) {
		List<String> ids = new ArrayList<String>();
		for (WsResponseArticle a : articles) {
			ids.add(a.idText);
		}
		return ids;
	}

	@Test
	public void newArticlesPageWithSpecialsThenSecondPage() {
		WsRequestArticleNew request = new WsRequestArticleNew();
		request.page = "1";
		WsResponseArticleNew first = TomWsUtil.responseArticleNew(context, request);
		assertEquals("ok", first.status);
		assertEquals(List.of("101", "102", "103", "104", "105"), ids(first.articleList));
		assertEquals(2, first.specialList.size());
		assertEquals("true", first.more_available);
		assertEquals(4, first.articleList.get(0).images.size());
		assertEquals(1, first.articleList.get(0).videos.size());

		// Only page changes on the reused request. Page 1 holds 101 to 105 and page 2 starts at
		// 106, so the pages do not overlap.
		request.page = "2";
		WsResponseArticleNew second = TomWsUtil.responseArticleNew(context, request);
		assertEquals("2", second.page);
		assertEquals(10, second.articleList.size());
		assertEquals("106", second.articleList.get(0).idText);
		assertEquals("true", second.more_available);
	}

	@Test
	public void topPostsByPageViews() {
		WsRequestArticleTopPost request = new WsRequestArticleTopPost();
		request.page = "1";
		// The ids are out of numeric order, so this checks the server's sort by page views rather
		// than by id.
		assertEquals(List.of("102", "104", "114", "107", "111"),
				ids(TomWsUtil.responseArticleTopPost(context, request).articleList));
	}

	@Test
	public void articlesOfOneCategoryAndOfOneTag() {
		WsRequestArticleCategory request = new WsRequestArticleCategory();
		request.category = "COSPLAY";
		request.page = "1";
		assertEquals(List.of("105", "115"), ids(TomWsUtil.responseArticleCategory(context, request).articleList));

		// Clearing category leaves tag as the only filter set on the reused request.
		request.category = null;
		request.tag = "akihabara";
		WsResponseArticleCategory byTag = TomWsUtil.responseArticleCategory(context, request);
		assertEquals(List.of("101", "103", "109", "114", "116"), ids(byTag.articleList));
		assertEquals("false", byTag.more_available);
	}

	@Test
	public void otakuCameraArticlesTwoThenTheRest() {
		WsRequestArticleOtakuCamera request = new WsRequestArticleOtakuCamera();
		request.page = "1";
		// Page 1 gives two articles and page 2 gives three, so together they are 101, 105, 109,
		// 113 and 115 with no overlap.
		assertEquals(List.of("101", "105"), ids(TomWsUtil.responseArticleOtakuCamera(context, request).articleList));
		request.page = "2";
		assertEquals(List.of("109", "113", "115"), ids(TomWsUtil.responseArticleOtakuCamera(context, request).articleList));
	}

	@Test
	public void latestArticleOfEachCategory() {
		List<String> latest = ids(TomWsUtil.responseArticleLatestCategory(context, new WsRequestArticleLatestCategory()).articleList);
		// There is one article per category, so twelve entries mean twelve categories; subList(0,
		// 3) checks only the head, which holds the highest ids first.
		assertEquals(12, latest.size());
		assertEquals(List.of("116", "115", "114"), latest.subList(0, 3));
	}

	@Test
	public void oneArticleByIdWithCommentsAndReplies() throws Exception {
		WsRequestArticleDetails request = new WsRequestArticleDetails();
		request.id = "101";
		WsResponseArticleDetails details = TomWsUtil.responseArticleDetails(context, request);
		WsResponseArticle article = details.articleList.get(0);
		assertEquals("Summer festival lights up Akihabara", article.titleText);
		assertEquals(2, article.relatedArticles.size());

		// jsonComments holds raw JSON array text, which is parsed here so that each entry can go
		// through CommentsParserUtil.
		JSONArray comments = new JSONArray(article.jsonComments);
		assertEquals(3, comments.length());
		Comments first = CommentsParserUtil.parseComments(comments.getJSONObject(0));
		assertEquals(2, first.replies.size());
		assertEquals("Near the station exit.", first.replies.get(1).commentDescription);
	}

	@Test
	public void allTagsPaged() {
		WsRequestTagAll request = new WsRequestTagAll();
		// Page 2 holds only two tags and more_available is false, so it is the last page.
		request.page = "2";
		WsResponseTagAll tags = TomWsUtil.responseTagAll(context, request);
		assertEquals(2, tags.tagList.size());
		assertEquals("street-art", tags.tagList.get(0).valueText);
		assertEquals("false", tags.more_available);
	}

	@Test
	public void postedPageViewsAreCounted() throws Exception {
		WsRequestArticleDetails request = new WsRequestArticleDetails();
		request.id = "110";
		// Reads article 110's count first, so the check is relative and does not depend on what
		// earlier tests posted.
		int before = Integer.parseInt(TomWsUtil.responseArticleDetails(context, request).articleList.get(0).pageViewsText);

		// 110 appears twice in the posted list and 103 once, so 110's count must rise by 2; for
		// example, 40 before gives 42 after.
		TomWsUtil.requestPostPV(context, new JSONObject().put("article_ids", new JSONArray(List.of("110", "103", "110"))));

		assertEquals(before + 2, Integer.parseInt(TomWsUtil.responseArticleDetails(context, request).articleList.get(0).pageViewsText));
	}

	@Test
	public void errorStatusOrNoServerGivesNull() throws Exception {
		WsRequestArticleDetails request = new WsRequestArticleDetails();
		// 999 is an id the server answers with an error status, and the helper turns that into
		// null.
		request.id = "999";
		assertNull(TomWsUtil.responseArticleDetails(context, request));

		StandInServer.stop();
		try {
			request.id = "101";
			assertNull(TomWsUtil.responseArticleDetails(context, request));
		} finally {
			// Restarting in finally keeps the server available to the tests that follow, even when
			// the assertion above fails.
			StandInServer.start();
		}
	}
}
