/*
 * Each of seven DAOs writes a row built from the StandInServer's news response and reads it back
 * by its tag string, checking that the id, title, comma-joined image list and tag survive the
 * round trip. Page 1 of new articles is fetched once per class into the static news field and
 * reused by later tests. aCommaInATextKeepsTheJoinedColumnsInStep fetches its own copy because it
 * edits the objects. The last test counts change notifications on an open list cursor across one
 * insert and one delete by tag.
 */
package com.cyvitix.otakucamera.ds.provider;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;

import com.cyvitix.otakucamera.ds.db.dao.LatestCategoryDao;
import com.cyvitix.otakucamera.ds.db.dao.NewArticleDao;
import com.cyvitix.otakucamera.ds.db.dao.NewSpecialDao;
import com.cyvitix.otakucamera.ds.db.dao.OneCategoryDao;
import com.cyvitix.otakucamera.ds.db.dao.OtakuCameraDao;
import com.cyvitix.otakucamera.ds.db.dao.TagsAllDao;
import com.cyvitix.otakucamera.ds.db.dao.TopPostsDao;
import com.cyvitix.otakucamera.ds.entity.Article;
import com.cyvitix.otakucamera.ws.request.WsRequestArticleNew;
import com.cyvitix.otakucamera.ws.request.WsRequestTagAll;
import com.cyvitix.otakucamera.ws.response.WsResponseArticle;
import com.cyvitix.otakucamera.ws.response.WsResponseArticleNew;
import com.cyvitix.otakucamera.ws.response.WsResponseSpecial;
import com.cyvitix.otakucamera.ws.util.TomWsUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import standin.StandInServer;

/** Each table takes a row from the news service through its DAO and gives it back through its provider. */
@RunWith(RobolectricTestRunner.class)
public class DataContentProviderTest {
	/**
	 * Used both as the tag each row is stored under and as the value findByTag matches, so
	 * assertStored can check it comes back unchanged.
	 */
	private static final String TAG = "1400000000000";
	/**
	 * Static so the service is asked only once for the whole class; article() fills it lazily, so
	 * a test that reads news directly must call article() first.
	 */
	private static WsResponseArticleNew news;

	private final Context context = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startServer() throws Exception {
		StandInServer.start();
	}

	private WsResponseArticle article() {
		// The first test to call this fetches page 1; later tests reuse the same parsed objects.
		if (news == null) {
			WsRequestArticleNew request = new WsRequestArticleNew();
			request.page = "1";
			news = TomWsUtil.responseArticleNew(context, request);
		}
		return news.articleList.get(0);
	}

	private static void assertStored(ArrayList<Article> rows) {
		assertEquals(1, rows.size());
		assertEquals("101", rows.get(0).idText);
		assertEquals("Summer festival lights up Akihabara", rows.get(0).titleText);
		// The column holds a comma-joined list, and the served first article yields four entries
		// when it is split again.
		assertEquals(4, rows.get(0).airImages.split(",").length);
		assertEquals(TAG, rows.get(0).tag);
	}

	@Test
	public void newArticle() {
		NewArticleDao dao = new NewArticleDao(context);
		dao.insert(NewArticleDao.URI, article(), TAG);
		assertStored(dao.findByTag(NewArticleDao.URI, TAG));
	}

	@Test
	public void newSpecial() {
		// Called only to fill news; the special list comes from the same response.
		article();
		NewSpecialDao dao = new NewSpecialDao(context);
		// Index 1, not 0: the second special is the one whose id is "202".
		dao.insert(NewSpecialDao.URI, news.specialList.get(1), TAG);
		ArrayList<Article> rows = dao.findByTag(NewSpecialDao.URI, TAG);
		assertEquals(1, rows.size());
		assertEquals("202", rows.get(0).idText);
	}

	/** A comma inside a video description or a related title leaves each joined column one entry per item. */
	@Test
	public void aCommaInATextKeepsTheJoinedColumnsInStep() {
		WsRequestArticleNew request = new WsRequestArticleNew();
		request.page = "1";
		// A separate fetch, so editing these objects leaves the shared news response untouched for
		// the other tests.
		WsResponseArticleNew fresh = TomWsUtil.responseArticleNew(context, request);
		WsResponseArticle article = fresh.articleList.get(0);
		article.videos.get(0).description = "Clip 1, the parade";
		article.relatedArticles.get(0).title = "Ramen, anime-themed bowls";
		WsResponseSpecial special = fresh.specialList.get(0);
		special.relatedArticles.get(0).title = "Cosplayers, in winter";

		NewArticleDao articles = new NewArticleDao(context);
		articles.insert(NewArticleDao.URI, article, TAG);
		NewSpecialDao specials = new NewSpecialDao(context);
		specials.insert(NewSpecialDao.URI, special, TAG);

		Article row = articles.findByTag(NewArticleDao.URI, TAG).get(0);
		// If the comma in "Clip 1, the parade" went into the joined column unchanged, splitting
		// would give one more description than video ids; equal counts show the text did not
		// split.
		assertEquals(row.videoId.split(",").length, row.videoDescription.split(",").length);
		assertEquals(row.relatedArticleId.split(",").length, row.relatedArticleTitle.split(",").length);
		row = specials.findByTag(NewSpecialDao.URI, TAG).get(0);
		assertEquals(row.relatedArticleId.split(",").length, row.relatedArticleTitle.split(",").length);
	}

	@Test
	public void topPosts() {
		TopPostsDao dao = new TopPostsDao(context);
		dao.insert(TopPostsDao.URI, article(), TAG);
		assertStored(dao.findByTag(TopPostsDao.URI, TAG));
	}

	@Test
	public void oneCategory() {
		OneCategoryDao dao = new OneCategoryDao(context);
		dao.insert(OneCategoryDao.URI, article(), TAG);
		assertStored(dao.findByTag(OneCategoryDao.URI, TAG));
	}

	@Test
	public void otakuCamera() {
		OtakuCameraDao dao = new OtakuCameraDao(context);
		dao.insert(OtakuCameraDao.URI, article(), TAG);
		assertStored(dao.findByTag(OtakuCameraDao.URI, TAG));
	}

	@Test
	public void latestCategory() {
		LatestCategoryDao dao = new LatestCategoryDao(context);
		dao.insert(LatestCategoryDao.URI, article(), TAG);
		assertStored(dao.findByTag(LatestCategoryDao.URI, TAG));
	}

	@Test
	public void tag() {
		WsRequestTagAll request = new WsRequestTagAll();
		request.page = "1";
		TagsAllDao dao = new TagsAllDao(context);
		// The third tag of page 1 is the one whose value and display name are "figma".
		dao.insert(TagsAllDao.URI, TomWsUtil.responseTagAll(context, request).tagList.get(2), TAG);
		assertEquals("figma", dao.find(TagsAllDao.URI).get(0).valueText);
		// The key passed to findByArticleId here is the tag's value "figma"; the row found must
		// carry the same display name.
		assertEquals("figma", dao.findByArticleId(TagsAllDao.URI, "figma").displayNameText);
	}

	@Test
	public void insertAndDeleteNotifyTheListsCursors() {
		// A one-element array so the anonymous observer can raise a count that the test reads
		// afterwards.
		final int[] changes = { 0 };
		NewArticleDao dao = new NewArticleDao(context);
		Cursor list = dao.getCursor(NewArticleDao.URI);
		// Registered before the insert, so both changes reach it; with a null Handler, onChange is
		// called directly on the thread that dispatches the change.
		list.registerContentObserver(new ContentObserver(null) {
			@Override
			public void onChange(boolean selfChange) {
				changes[0]++;
			}
		});
		dao.insert(NewArticleDao.URI, article(), TAG);
		dao.deleteByTag(NewArticleDao.URI, TAG);
		// Exactly two: one notification for the insert and one for deleteByTag; an extra notify in
		// either path would make this 3.
		assertEquals(2, changes[0]);
		assertEquals(0, dao.findByTag(NewArticleDao.URI, TAG).size());
		list.close();
	}
}
