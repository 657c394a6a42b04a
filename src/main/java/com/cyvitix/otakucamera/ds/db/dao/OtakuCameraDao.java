/*
 * Stores and reads article rows through a content provider, always via the context's
 * ContentResolver. insert flattens one web-service article into a single row: each list field is
 * joined into comma-separated text, parallel columns keep one entry per list item, and the row is
 * labelled with a caller-chosen tag. The finders query by article id, row _id, tag or all rows,
 * and getResult rebuilds an Article from each row by column position, leaving joined lists as
 * joined strings. The finders close their cursors themselves, while getCursor hands an open cursor
 * to the caller.
 */
package com.cyvitix.otakucamera.ds.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.cyvitix.otakucamera.ds.columns.OtakuCameraDataColumns;
import com.cyvitix.otakucamera.ds.entity.Article;
import com.cyvitix.otakucamera.ds.provider.OtakuCameraDataContentProvider;
import com.cyvitix.otakucamera.util.IOUtil;
import com.cyvitix.otakucamera.util.StringUtil;
import com.cyvitix.otakucamera.ws.response.WsResponseArticle;

import java.util.ArrayList;

public class OtakuCameraDao {

	/**
	 * Content URI formed from the provider authority and the OTAKUCAMERA path. The methods here
	 * never read it themselves: each one takes its target uri as an argument, so callers usually
	 * pass this constant.
	 */
	public static final Uri URI = Uri.parse("content://"
			+ OtakuCameraDataContentProvider.AUTHORITY + "/OTAKUCAMERA");
	/**
	 * Held only to reach getContentResolver() on each call.
	 */
	Context context;

	public OtakuCameraDao(Context context) {
		this.context = context;
	}

	/**
	 * get all record
	 */
	public Cursor getCursor(Uri uri) {
		// Returns the open cursor over all rows at uri. The caller owns it and must close it,
		// unlike the find methods, which close theirs.
		return context.getContentResolver().query(uri,
				OtakuCameraDataColumns.PROJECTION, null, null, null);
	}

	/**
	 * delete all record
	 */
	public void deleteAll(Uri uri) {
		// A null selection with no arguments removes every row at uri.
		context.getContentResolver().delete(uri, null, null);
	}

	/**
	 * delete this tag record
	 * 
	 * @param tag
	 */
	public void deleteByTag(Uri uri, String tag) {
		// Removes only the rows that insert wrote with the same tag argument. The tag is bound as
		// a selection argument rather than concatenated into the SQL.
		context.getContentResolver().delete(uri,
				"TAG=?", new String[] { tag });
	}

	/**
	 * insert transaction; list fields are stored comma-joined
	 * 
	 * @param article
	 */
	public void insert(Uri uri, WsResponseArticle article, String tag) {
		ContentValues values;
		values = new ContentValues();
		// Each joined string starts null and stays null when its list is empty, so ContentValues
		// stores SQL NULL for that column rather than an empty string.
		String tagTexts = null;
		String asrImages = null;
		String airImages = null;
		String adrImages = null;
		String atrImages = null;
		String arprImages = null;
		String agrImages = null;
		String videoType = null;
		String videoLink = null;
		String videoDescription = null;
		String videoId = null;
		String videoAvtr = null;
		String relatedArticleId = null;
		String relatedArticleTitle = null;
		String relatedArticleCategory = null;
		String relatedArticleArpr = null;
		String relatedArticlePublishedTime = null;
		String relatedTagKey = null;
		String relatedTagDisplayName = null;
		String relatedTagArtr = null;

		values.put("ARTICLE_ID", article.idText);
		values.put("TITLE", article.titleText);
		values.put("BODY", article.bodyText);
		values.put("TYPE", article.typeText);
		values.put("CATEGORY", article.categoryText);
		// Index 0 starts the string and each later item is appended after a comma, so tags [a, b,
		// c] become "a,b,c".
		for (int i = 0; i < article.tags.size(); i++) {
			if (i == 0)
				tagTexts = article.tags.get(i);
			else
				tagTexts = tagTexts + "," + article.tags.get(i);
		}
		values.put("TAGS", tagTexts);
		values.put("SCORE", article.scoreText);
		values.put("PAGEVIEW", article.pageViewsText);
		values.put("LIKE_COUNT", article.likesCountText);
		values.put("COMMENT_COUNT",
				article.commentsCountText);
		values.put("URL", article.urlText);
		values.put("URL_EMAIL", article.urlEmailText);
		values.put("URL_FACEBOOK", article.urlFacebookText);
		values.put("URL_TWITTER", article.urlTwitterText);
		// Each image adds one entry to all six PHOTO_ columns, so entry k of every column
		// describes the same image. Two images give, for example, PHOTO_ASR "s1,s2" alongside
		// PHOTO_AIR "i1,i2". PHOTO_COUNT is copied from the response, not counted here.
		for (int i = 0; i < article.images.size(); i++) {
			if (i == 0) {
				asrImages = article.images.get(i).asr;
				airImages = article.images.get(i).air;
				adrImages = article.images.get(i).adr;
				atrImages = article.images.get(i).atr;
				arprImages = article.images.get(i).arpr;
				agrImages = article.images.get(i).agr;
			} else {
				asrImages = asrImages + "," + article.images.get(i).asr;
				airImages = airImages + "," + article.images.get(i).air;
				adrImages = adrImages + "," + article.images.get(i).adr;
				atrImages = atrImages + "," + article.images.get(i).atr;
				arprImages = arprImages + "," + article.images.get(i).arpr;
				agrImages = agrImages + "," + article.images.get(i).agr;
			}
		}
		values.put("PHOTO_ASR", asrImages);
		values.put("PHOTO_AIR", airImages);
		values.put("PHOTO_ADR", adrImages);
		values.put("PHOTO_ATR", atrImages);
		values.put("PHOTO_ARPR", arprImages);
		values.put("PHOTO_AGR", agrImages);
		values.put("PHOTO_COUNT", article.photoCountText);
		// Videos follow the same parallel-list rule across the five VIDEO_ columns. VIDEO_COUNT is
		// copied from the response, not counted from this list.
		// A comma inside a description, related title or tag name is stored as a full-width comma, so it does not split its entry.
		for (int i = 0; i < article.videos.size(); i++) {
			if (i == 0) {
				videoType = article.videos.get(i).type;
				videoLink = article.videos.get(i).link;
				videoDescription = StringUtil.toListEntry(article.videos.get(i).description);
				videoId = article.videos.get(i).id;
				videoAvtr = article.videos.get(i).avtr;
			} else {
				videoType = videoType + "," + article.videos.get(i).type;
				videoLink = videoLink + "," + article.videos.get(i).link;
				videoDescription = videoDescription + ","
						+ StringUtil.toListEntry(article.videos.get(i).description);
				videoId = videoId + "," + article.videos.get(i).id;
				videoAvtr = videoAvtr + "," + article.videos.get(i).avtr;
			}
		}
		values.put("VIDEO_TYPE", videoType);
		values.put("VIDEO_LINK", videoLink);
		values.put("VIDEO_DESCRIPTION", videoDescription);
		values.put("VIDEO_ID", videoId);
		values.put("VIDEO_AVTR", videoAvtr);
		values.put("VIDEO_COUNT", article.videoCountText);
		values.put("PUBLISHED_TIME",
				article.publishedTimeText);
		// Related articles fill five parallel columns. Only the title goes through toListEntry;
		// id, category, arpr and published time are joined as received.
		for (int i = 0; i < article.relatedArticles.size(); i++) {
			if (i == 0) {
				relatedArticleId = article.relatedArticles.get(i).id;
				relatedArticleTitle = StringUtil.toListEntry(article.relatedArticles.get(i).title);
				relatedArticleCategory = article.relatedArticles.get(i).category;
				relatedArticleArpr = article.relatedArticles.get(i).arpr;
				relatedArticlePublishedTime = article.relatedArticles.get(i).published_time;
			} else {
				relatedArticleId = relatedArticleId + ","
						+ article.relatedArticles.get(i).id;
				relatedArticleTitle = relatedArticleTitle + ","
						+ StringUtil.toListEntry(article.relatedArticles.get(i).title);
				relatedArticleCategory = relatedArticleCategory + ","
						+ article.relatedArticles.get(i).category;
				relatedArticleArpr = relatedArticleArpr + ","
						+ article.relatedArticles.get(i).arpr;
				relatedArticlePublishedTime = relatedArticlePublishedTime + ","
						+ article.relatedArticles.get(i).published_time;
			}
		}
		values.put("RELATED_ARTICLE_ID",
				relatedArticleId);
		values.put("RELATED_ARTICLE_TITLE",
				relatedArticleTitle);
		values.put("RELATED_ARTICLE_CATEGORY",
				relatedArticleCategory);
		values.put("RELATED_ARTICLE_ARPR",
				relatedArticleArpr);
		values.put("RELATED_ARTICLE_PUBLISHED_TIME",
				relatedArticlePublishedTime);
		// Related tags fill three parallel columns, with one key, display name and artr per tag.
		// Only the display name goes through toListEntry.
		for (int i = 0; i < article.relatedTags.size(); i++) {
			if (i == 0) {
				relatedTagKey = article.relatedTags.get(i).key;
				relatedTagDisplayName = StringUtil.toListEntry(article.relatedTags.get(i).display_name);
				relatedTagArtr = article.relatedTags.get(i).artr;
			} else {
				relatedTagKey = relatedTagKey + ","
						+ article.relatedTags.get(i).key;
				relatedTagDisplayName = relatedTagDisplayName + ","
						+ StringUtil.toListEntry(article.relatedTags.get(i).display_name);
				relatedTagArtr = relatedTagArtr + ","
						+ article.relatedTags.get(i).artr;
			}
		}
		values.put("RELATED_TAG_KEY", relatedTagKey);
		values.put("RELATED_TAG_DISPLAY_NAME",
				relatedTagDisplayName);
		values.put("RELATED_TAG_ARTR", relatedTagArtr);
		// The comments JSON is stored as one value and is not split into list columns.
		values.put("JSON_COMMENTS", article.jsonComments);
		// This label is what deleteByTag and findByTag match against, so it groups the rows
		// written for one caller-defined set.
		values.put("TAG", tag);
		// Writes one row per call. Several articles need several calls, and the Uri that insert
		// returns is ignored.
		context.getContentResolver().insert(uri, values);
	}

	/**
	 * update transactions
	 * 
	 * @param article
	 */
	public void update(Uri uri, Article article) {

	}

	/**
	 * find one record by article id
	 * 
	 * @param articleId
	 */
	public Article findByArticleId(Uri uri, String articleId) {
		// The article id is bound as a selection argument and compared with the ARTICLE_ID column.
		Cursor c = context.getContentResolver().query(uri,
				OtakuCameraDataColumns.PROJECTION,
				"ARTICLE_ID=?",
				new String[] { articleId }, null);
		try {
			Article result = null;
			// Zero matching rows returns null. When several rows share the ARTICLE_ID, only the
			// first row the cursor yields is mapped and returned.
			c.moveToFirst();
			int cnt = c.getCount();
			if (cnt == 0) {
				return result;
			}
			result = getResult(c);
			return result;
		} finally {
			// Runs on both return paths and when getResult throws, so the cursor is released in
			// every case.
			IOUtil.closeQuietly(c);
		}
	}

	/**
	 * Same flow as findByArticleId, but it matches the provider's row key _id instead of
	 * ARTICLE_ID.
	 */
	public Article findById(Uri uri, String _id) {
		Cursor c = context.getContentResolver().query(uri,
				OtakuCameraDataColumns.PROJECTION,
				"_id=?", new String[] { _id }, null);
		try {
			Article result = null;
			c.moveToFirst();
			int cnt = c.getCount();
			if (cnt == 0) {
				return result;
			}
			result = getResult(c);
			return result;
		} finally {
			IOUtil.closeQuietly(c);
		}
	}

	/**
	 * find records by tag
	 * 
	 * @param tag
	 */
	public ArrayList<Article> findByTag(Uri uri, String tag) {
		Cursor c = context.getContentResolver().query(uri,
				OtakuCameraDataColumns.PROJECTION,
				"TAG=?", new String[] { tag }, null);

		try {
			ArrayList<Article> resultList;
			// An empty result returns an empty list, never null.
			c.moveToFirst();
			int cnt = c.getCount();
			if (cnt == 0) {
				resultList = new ArrayList<Article>(0);
				return resultList;
			}
			resultList = new ArrayList<Article>(cnt);
			// Reads the current row and then advances, exactly getCount times, so the loop stops
			// on the last row without reading past it.
			for (int i = 0; i < cnt; i++) {
				resultList.add(getResult(c));
				c.moveToNext();
			}
			return resultList;
		} finally {
			IOUtil.closeQuietly(c);
		}
	}

	/**
	 * Reads the cursor's current row by column index, from 0 (_id) to 38 (TAG). The indexes are
	 * positional, so they must follow the order of OtakuCameraDataColumns.PROJECTION, and adding
	 * or moving a column means updating both. The caller must have positioned the cursor on a
	 * valid row.
	 */
	private Article getResult(Cursor c) {
		Article result;
		result = new Article();
		result._id = c.getString(0);
		result.idText = c
				.getString(1);
		result.titleText = c.getString(2);
		result.bodyText = c.getString(3);
		result.typeText = c.getString(4);
		result.categoryText = c
				.getString(5);
		result.tagTexts = c.getString(6);
		result.scoreText = c
				.getString(7);
		result.pageViewsText = c
				.getString(8);
		result.likesCountText = c
				.getString(9);
		result.commentsCountText = c
				.getString(10);
		result.urlText = c.getString(11);
		result.urlEmailText = c
				.getString(12);
		result.urlFacebookText = c
				.getString(13);
		result.urlTwitterText = c
				.getString(14);
		result.asrImages = c
				.getString(15);
		result.airImages = c
				.getString(16);
		result.adrImages = c
				.getString(17);
		result.atrImages = c
				.getString(18);
		result.arprImages = c
				.getString(19);
		result.agrImages = c
				.getString(20);
		result.photoCountText = c
				.getString(21);
		result.videoType = c
				.getString(22);
		result.videoLink = c
				.getString(23);
		result.videoDescription = c
				.getString(24);
		result.videoId = c
				.getString(25);
		result.videoAvtr = c
				.getString(26);
		result.videoCountText = c
				.getString(27);
		result.publishedTimeText = c
				.getString(28);
		result.relatedArticleId = c
				.getString(29);
		result.relatedArticleTitle = c
				.getString(30);
		result.relatedArticleCategory = c
				.getString(31);
		result.relatedArticleArpr = c
				.getString(32);
		result.relatedArticlePublishedTime = c
				.getString(33);
		result.relatedTagKey = c
				.getString(34);
		result.relatedTagDisplayName = c
				.getString(35);
		result.relatedTagArtr = c
				.getString(36);
		result.jsonComments = c
				.getString(37);
		result.tag = c.getString(38);
		return result;
	}

	/**
	 * Returns every row at uri as Articles. The sort order is null, so rows come in the provider's
	 * default order, and the empty and loop rules match findByTag.
	 */
	public ArrayList<Article> find(Uri uri) {
		Cursor c = context.getContentResolver().query(uri,
				OtakuCameraDataColumns.PROJECTION, null, null, null);

		try {
			ArrayList<Article> resultList;
			c.moveToFirst();
			int cnt = c.getCount();
			if (cnt == 0) {
				resultList = new ArrayList<Article>(0);
				return resultList;
			}
			resultList = new ArrayList<Article>(cnt);
			for (int i = 0; i < cnt; i++) {
				resultList.add(getResult(c));
				c.moveToNext();
			}
			return resultList;
		} finally {
			IOUtil.closeQuietly(c);
		}
	}

}
