/*
 * Saves articles from web-service responses through a content provider and reads them back as
 * Article objects. insert flattens a WsResponseArticle into one row, joining each list (tags,
 * images, videos, related articles, related tags) into comma-separated column values. getResult
 * maps a queried row back by column position, so those lists come back as the joined strings. Each
 * row also carries a caller-chosen TAG, so a batch can be listed with findByTag and cleared with
 * deleteByTag. Every method acts on the Uri passed in, not on URI.
 */
package com.cyvitix.otakucamera.ds.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.cyvitix.otakucamera.ds.columns.NewArticleDataColumns;
import com.cyvitix.otakucamera.ds.entity.Article;
import com.cyvitix.otakucamera.ds.provider.NewArticleDataContentProvider;
import com.cyvitix.otakucamera.util.IOUtil;
import com.cyvitix.otakucamera.util.StringUtil;
import com.cyvitix.otakucamera.ws.response.WsResponseArticle;

import java.util.ArrayList;

public class NewArticleDao {

	/**
	 * Used only to reach the ContentResolver. It is set once in the constructor and shared by
	 * every method.
	 */
	Context context;

	public static final Uri URI = Uri.parse("content://" + NewArticleDataContentProvider.AUTHORITY + "/" + "NEWARTICLE");

	public NewArticleDao(final Context context) {
		this.context = context;
	}

	/**
	 * Returns the cursor still open and not yet positioned, so the caller must close it.
	 */
	public Cursor getCursor(final Uri uri) {
		return context.getContentResolver().query(uri, NewArticleDataColumns.PROJECTION, null, null, null);
	}

	/**
	 * With a null selection and no arguments, the provider is asked to remove every row at the
	 * uri.
	 */
	public void deleteAll(final Uri uri) {
		context.getContentResolver().delete(uri, null, null);
	}

	/**
	 * Removes only the rows whose TAG column equals the tag that insert stored with them.
	 */
	public void deleteByTag(final Uri uri, final String tag) {
		context.getContentResolver().delete(uri, "TAG=?", new String[] { tag });
	}

	/**
	 * Builds one row from the response. tag goes into the TAG column, not TAGS, which holds the
	 * article's own tags.
	 */
	public void insert(final Uri uri, final WsResponseArticle article, final String tag) {
		ContentValues values = new ContentValues();

		values.put("ARTICLE_ID", article.idText);
		values.put("TITLE", article.titleText);
		values.put("BODY", article.bodyText);
		values.put("TYPE", article.typeText);
		values.put("CATEGORY", article.categoryText);

		// Stays null when the list is empty, so TAGS is stored as null. Otherwise entries are
		// joined in list order, for example ["a","b","c"] gives "a,b,c".
		String tagTexts = null;
		for (int i = 0; i < article.tags.size(); i++) {
			if (i == 0) {
				tagTexts = article.tags.get(i);
			} else {
				tagTexts += "," + article.tags.get(i);
			}
		}
		values.put("TAGS", tagTexts);

		values.put("SCORE", article.scoreText);
		values.put("PAGEVIEW", article.pageViewsText);
		values.put("LIKE_COUNT", article.likesCountText);
		values.put("COMMENT_COUNT", article.commentsCountText);
		values.put("URL", article.urlText);
		values.put("URL_EMAIL", article.urlEmailText);
		values.put("URL_FACEBOOK", article.urlFacebookText);
		values.put("URL_TWITTER", article.urlTwitterText);
		// Each PHOTO_* column holds one field from every image, joined in image order. Position n
		// in each column therefore describes the same image, and a reader must split all six the
		// same way.
		String asrImages = null;
		String airImages = null;
		String adrImages = null;
		String atrImages = null;
		String arprImages = null;
		String agrImages = null;
		// The first entry is assigned rather than appended, so the joined value has no leading
		// comma. A single image gives plain values with no commas.
		for (int i = 0; i < article.images.size(); i++) {
			if (i == 0) {
				asrImages = article.images.get(i).asr;
				airImages = article.images.get(i).air;
				adrImages = article.images.get(i).adr;
				atrImages = article.images.get(i).atr;
				arprImages = article.images.get(i).arpr;
				agrImages = article.images.get(i).agr;
			} else {
				asrImages += "," + article.images.get(i).asr;
				airImages += "," + article.images.get(i).air;
				adrImages += "," + article.images.get(i).adr;
				atrImages += "," + article.images.get(i).atr;
				arprImages += "," + article.images.get(i).arpr;
				agrImages += "," + article.images.get(i).agr;
			}
		}
		values.put("PHOTO_ASR", asrImages);
		values.put("PHOTO_AIR", airImages);
		values.put("PHOTO_ADR", adrImages);
		values.put("PHOTO_ATR", atrImages);
		values.put("PHOTO_ARPR", arprImages);
		values.put("PHOTO_AGR", agrImages);
		values.put("PHOTO_COUNT", article.photoCountText);
		String videoType = null;
		String videoLink = null;
		String videoDescription = null;
		String videoId = null;
		String videoAvtr = null;
		// The VIDEO_* columns are joined the same way, so the n-th entry of each belongs to the
		// same video. A comma inside a description (or, below, a related title or tag name) is
		// stored as a full-width comma, so it does not split its entry in two.
		for (int i = 0; i < article.videos.size(); i++) {
			if (i == 0) {
				videoType = article.videos.get(i).type;
				videoLink = article.videos.get(i).link;
				videoDescription = StringUtil.toListEntry(article.videos.get(i).description);
				videoId = article.videos.get(i).id;
				videoAvtr = article.videos.get(i).avtr;
			} else {
				videoType += "," + article.videos.get(i).type;
				videoLink += "," + article.videos.get(i).link;
				videoDescription += "," + StringUtil.toListEntry(article.videos.get(i).description);
				videoId += "," + article.videos.get(i).id;
				videoAvtr += "," + article.videos.get(i).avtr;
			}
		}
		values.put("VIDEO_TYPE", videoType);
		values.put("VIDEO_LINK", videoLink);
		values.put("VIDEO_DESCRIPTION", videoDescription);
		values.put("VIDEO_ID", videoId);
		values.put("VIDEO_AVTR", videoAvtr);
		values.put("VIDEO_COUNT", article.videoCountText);
		values.put("PUBLISHED_TIME", article.publishedTimeText);

		// Like the image and video columns, each RELATED_ARTICLE_* column lists one field per
		// related article in the same order. With no related articles, all five stay null.
		String relatedArticleId = null;
		String relatedArticleTitle = null;
		String relatedArticleCategory = null;
		String relatedArticleArpr = null;
		String relatedArticlePublishedTime = null;
		for (int i = 0; i < article.relatedArticles.size(); i++) {
			if (i == 0) {
				relatedArticleId = article.relatedArticles.get(i).id;
				relatedArticleTitle = StringUtil.toListEntry(article.relatedArticles.get(i).title);
				relatedArticleCategory = article.relatedArticles.get(i).category;
				relatedArticleArpr = article.relatedArticles.get(i).arpr;
				relatedArticlePublishedTime = article.relatedArticles.get(i).published_time;
			} else {
				relatedArticleId += "," + article.relatedArticles.get(i).id;
				relatedArticleTitle += "," + StringUtil.toListEntry(article.relatedArticles.get(i).title);
				relatedArticleCategory += "," + article.relatedArticles.get(i).category;
				relatedArticleArpr += "," + article.relatedArticles.get(i).arpr;
				relatedArticlePublishedTime += "," + article.relatedArticles.get(i).published_time;
			}
		}
		values.put("RELATED_ARTICLE_ID", relatedArticleId);
		values.put("RELATED_ARTICLE_TITLE", relatedArticleTitle);
		values.put("RELATED_ARTICLE_CATEGORY", relatedArticleCategory);
		values.put("RELATED_ARTICLE_ARPR", relatedArticleArpr);
		values.put("RELATED_ARTICLE_PUBLISHED_TIME", relatedArticlePublishedTime);

		// The three RELATED_TAG_* columns are joined in parallel, with display names passed
		// through StringUtil.toListEntry like titles.
		String relatedTagKey = null;
		String relatedTagDisplayName = null;
		String relatedTagArtr = null;
		for (int i = 0; i < article.relatedTags.size(); i++) {
			if (i == 0) {
				relatedTagKey = article.relatedTags.get(i).key;
				relatedTagDisplayName = StringUtil.toListEntry(article.relatedTags.get(i).display_name);
				relatedTagArtr = article.relatedTags.get(i).artr;
			} else {
				relatedTagKey += "," + article.relatedTags.get(i).key;
				relatedTagDisplayName += "," + StringUtil.toListEntry(article.relatedTags.get(i).display_name);
				relatedTagArtr += "," + article.relatedTags.get(i).artr;
			}
		}
		values.put("RELATED_TAG_KEY", relatedTagKey);
		values.put("RELATED_TAG_DISPLAY_NAME", relatedTagDisplayName);
		values.put("RELATED_TAG_ARTR", relatedTagArtr);

		// Comments are stored as the JSON text held on the response, not split into columns.
		values.put("JSON_COMMENTS", article.jsonComments);
		
		values.put("TAG", tag);
		context.getContentResolver().insert(uri, values);
	}

	public void update(final Uri uri, final Article article) {
	}

	/**
	 * Returns null when no row has this ARTICLE_ID. If several rows match, only the first one the
	 * provider returns is mapped.
	 */
	public Article findByArticleId(final Uri uri, String articleId) {
		Article article = null;
		Cursor c = context.getContentResolver().query(uri, NewArticleDataColumns.PROJECTION, "ARTICLE_ID=?", new String[] { articleId }, null);
		try {
			// The result of moveToFirst is not checked. The count test below guards the empty case
			// before getResult reads the row.
			c.moveToFirst();
			int cnt = c.getCount();
			if (cnt == 0) {
				return article;
			}

			article = getResult(c);
			return article;
		} finally {
			// Runs on both the empty and the found path, so the cursor is closed before the method
			// returns.
			IOUtil.closeQuietly(c);
		}
	}

	/**
	 * Same as findByArticleId, but matches the provider's _id column, which getResult reads into
	 * article._id.
	 */
	public Article findById(final Uri uri, String _id) {
		Article article = null;
		Cursor c = context.getContentResolver().query(uri, NewArticleDataColumns.PROJECTION, "_id=?", new String[] { _id }, null);
		try {
			c.moveToFirst();
			int cnt = c.getCount();
			if (cnt == 0) {
				return article;
			}

			article = getResult(c);
			return article;
		} finally {
			IOUtil.closeQuietly(c);
		}
	}

	/**
	 * Returns a new empty list, never null, when no row has this tag. Rows keep the provider's
	 * order, since no sort order is passed.
	 */
	public ArrayList<Article> findByTag(final Uri uri, String tag) {
		Cursor c = context.getContentResolver().query(uri, NewArticleDataColumns.PROJECTION, "TAG=?", new String[] { tag }, null);
		try {
			c.moveToFirst();
			int cnt = c.getCount();

			if (cnt == 0) {
				ArrayList<Article> resultList = new ArrayList<Article>(0);
				return resultList;
			}

			ArrayList<Article> resultList = new ArrayList<Article>(cnt);
			// The loop runs exactly cnt times and moves on after each read, so every row is mapped
			// once. For three rows it reads rows 0, 1 and 2, then the final moveToNext leaves the
			// cursor past the end.
			for (int i = 0; i < cnt; i++) {
				Article article = getResult(c);
				resultList.add(article);
				c.moveToNext();
			}

			return resultList;
		} finally {
			IOUtil.closeQuietly(c);
		}
	}

	/**
	 * Reads columns by index 0 to 38, not by name. This only works while
	 * NewArticleDataColumns.PROJECTION lists _id, ARTICLE_ID and the rest in the same order insert
	 * writes them. Any change to that order shifts every field after it.
	 */
	private Article getResult(Cursor c) {
		Article article = new Article();
		article._id = c.getString(0);
		article.idText = c.getString(1);
		article.titleText = c.getString(2);
		article.bodyText = c.getString(3);
		article.typeText = c.getString(4);
		article.categoryText = c.getString(5);
		// This column is TAGS, the joined article tags. TAG, the batch key, is read at index 38.
		article.tagTexts = c.getString(6);
		article.scoreText = c.getString(7);
		article.pageViewsText = c.getString(8);
		article.likesCountText = c.getString(9);
		article.commentsCountText = c.getString(10);
		article.urlText = c.getString(11);
		article.urlEmailText = c.getString(12);
		article.urlFacebookText = c.getString(13);
		article.urlTwitterText = c.getString(14);
		article.asrImages = c.getString(15);
		article.airImages = c.getString(16);
		article.adrImages = c.getString(17);
		article.atrImages = c.getString(18);
		article.arprImages = c.getString(19);
		article.agrImages = c.getString(20);
		article.photoCountText = c.getString(21);
		article.videoType = c.getString(22);
		article.videoLink = c.getString(23);
		article.videoDescription = c.getString(24);
		article.videoId = c.getString(25);
		article.videoAvtr = c.getString(26);
		article.videoCountText = c.getString(27);
		article.publishedTimeText = c.getString(28);
		article.relatedArticleId = c.getString(29);
		article.relatedArticleTitle = c.getString(30);
		article.relatedArticleCategory = c.getString(31);
		article.relatedArticleArpr = c.getString(32);
		article.relatedArticlePublishedTime = c.getString(33);
		article.relatedTagKey = c.getString(34);
		article.relatedTagDisplayName = c.getString(35);
		article.relatedTagArtr = c.getString(36);
		article.jsonComments = c.getString(37);
		article.tag = c.getString(38);
		return article;
	}

	/**
	 * Same loop as findByTag without a selection, so it returns every row at the uri, or an empty
	 * list.
	 */
	public ArrayList<Article> find(final Uri uri) {
		Cursor c = context.getContentResolver().query(uri, NewArticleDataColumns.PROJECTION, null, null, null);
		try {
			c.moveToFirst();
			int cnt = c.getCount();

			if (cnt == 0) {
				ArrayList<Article> resultList = new ArrayList<Article>(0);
				return resultList;
			}
			ArrayList<Article> resultList = new ArrayList<Article>(cnt);
			for (int i = 0; i < cnt; i++) {
				Article article = getResult(c);
				resultList.add(article);
				c.moveToNext();
			}

			return resultList;
		} finally {
			IOUtil.closeQuietly(c);
		}
	}
}
