/*
 * Stores and reads article rows through the ContentResolver at a caller-given content URI. insert
 * flattens a WsResponseArticle into one row and joins each list field (tags, images, videos,
 * related articles, related tags) into comma-separated strings whose entries line up by position.
 * The find methods query with the fixed OneCategoryDataColumns.PROJECTION and turn each row into
 * an Article through getResult, which reads columns by index. A caller-supplied TAG value is
 * written with each row, and deleteByTag and findByTag select on that column, so rows inserted
 * under one tag can be listed or removed as a group.
 */
package com.cyvitix.otakucamera.ds.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.cyvitix.otakucamera.ds.columns.OneCategoryDataColumns;
import com.cyvitix.otakucamera.ds.entity.Article;
import com.cyvitix.otakucamera.ds.provider.OneCategoryDataContentProvider;
import com.cyvitix.otakucamera.util.IOUtil;
import com.cyvitix.otakucamera.util.StringUtil;
import com.cyvitix.otakucamera.ws.response.WsResponseArticle;

import java.util.ArrayList;

public class OneCategoryDao {
	/**
	 * Content URI formed from the provider's authority and the ONECATEGORY path.
	 */
	public static final Uri URI = Uri.parse("content://" +
			OneCategoryDataContentProvider.AUTHORITY + "/ONECATEGORY");

	/**
	 * Each query, insert and delete goes through this context's ContentResolver.
	 */
	Context context;

	public OneCategoryDao(Context context) {
		this.context = context;
	}

	/**
	 * Returns the raw cursor over every row, with no selection and no sort order; the caller owns
	 * it and must close it.
	 */
	public Cursor getCursor(Uri uri) {
		return context.getContentResolver().query(
				uri,
				OneCategoryDataColumns.PROJECTION,
				null,
				null,
				null
				);
	}

	/**
	 * Passes no selection or arguments, so the delete is not narrowed by any column.
	 */
	public void deleteAll(Uri uri) {
		context.getContentResolver().delete(
				uri,
				null,
				null
				);
	}

	/**
	 * Matches the TAG column with a bound argument, the same value insert stores from its tag
	 * parameter.
	 */
	public void deleteByTag(Uri uri, final String tag){
		context.getContentResolver().delete(
				uri,
				"TAG=?",
				new String[]{tag}
				);
	}

	/**
	 * Builds one ContentValues row and inserts it. For each list the first entry is stored alone
	 * and later entries are appended after a comma, so an empty list leaves its column null rather
	 * than an empty string.
	 */
	public void insert(Uri uri, WsResponseArticle newArticle, String tag) {
		ContentValues values = new ContentValues();
        // Stays null when there are no tags, so TAGS is written as NULL.
        String tag_tagTexts = null;
        // One string per image field, all built in the same loop so they keep the same entry
        // count.
        String tag_asrImages = null,
               tag_airImages = null,
               tag_adrImages = null,
               tag_atrImages = null,
               tag_arprImages = null,
               tag_agrImages = null; 
        String tag_videoType = null,
               tag_videoLink = null,
               tag_videoDescription = null,
               tag_videoId = null,
               tag_videoAvtr = null;
        String tag_relatedArticleId = null,
               tag_relatedArticleTitle = null,
               tag_relatedArticleCategory = null,
               tag_relatedArticleArpr = null,
               tag_relatedArticlePublishedTime = null;
        String tag_relatedTagKey = null,
               tag_relatedTagDisplayName = null,
               tag_relatedTagArtr = null;
		
        values.put("ARTICLE_ID", newArticle.idText);
        values.put("TITLE", newArticle.titleText);
        values.put("BODY", newArticle.bodyText);
        values.put("TYPE", newArticle.typeText);
        values.put("CATEGORY", newArticle.categoryText);
        // Example: tags ["a", "b", "c"] gives "a", then "a,b", then "a,b,c".
        for (int i=0; i<newArticle.tags.size(); i++) {
	        	if (i==0) {
	        		tag_tagTexts = newArticle.tags.get(i);
	        	}
	        	else {
	        		tag_tagTexts = tag_tagTexts + "," + newArticle.tags.get(i);
	        	}
        }
        values.put("TAGS", tag_tagTexts);
        values.put("SCORE", newArticle.scoreText);
        values.put("PAGEVIEW", newArticle.pageViewsText);
        values.put("LIKE_COUNT", newArticle.likesCountText);
        values.put("COMMENT_COUNT", newArticle.commentsCountText);
        values.put("URL", newArticle.urlText);
        values.put("URL_EMAIL", newArticle.urlEmailText);
        values.put("URL_FACEBOOK", newArticle.urlFacebookText);
        values.put("URL_TWITTER", newArticle.urlTwitterText);
        // Each image adds one entry to all six strings. Example: two images with asr values "x1"
        // and "x2" give PHOTO_ASR "x1,x2", and the second entry of every PHOTO_* column belongs to
        // the second image. These values are appended as-is, without toListEntry.
        for (int i=0; i<newArticle.images.size(); i++) {
	        	if (i==0) {
	        		tag_asrImages = newArticle.images.get(i).asr;
	        		tag_airImages = newArticle.images.get(i).air;
	        		tag_adrImages = newArticle.images.get(i).adr;
	        		tag_atrImages = newArticle.images.get(i).atr;
	        		tag_arprImages = newArticle.images.get(i).arpr;
	        		tag_agrImages = newArticle.images.get(i).agr;
	        	}
	        	else {
	        		tag_asrImages = tag_asrImages + "," + newArticle.images.get(i).asr;
	        		tag_airImages = tag_airImages + "," + newArticle.images.get(i).air;
	        		tag_adrImages = tag_adrImages + "," + newArticle.images.get(i).adr;
	        		tag_atrImages = tag_atrImages + "," + newArticle.images.get(i).atr;
	        		tag_arprImages = tag_arprImages + "," + newArticle.images.get(i).arpr;
	        		tag_agrImages = tag_agrImages + "," + newArticle.images.get(i).agr;
	        	}
        }
        values.put("PHOTO_ASR", tag_asrImages);
        values.put("PHOTO_AIR", tag_airImages);
        values.put("PHOTO_ADR", tag_adrImages);
        values.put("PHOTO_ATR", tag_atrImages);
        values.put("PHOTO_ARPR", tag_arprImages);
        values.put("PHOTO_AGR", tag_agrImages);
        // PHOTO_COUNT is copied from the response field and is not derived from the size of the
        // images list.
        values.put("PHOTO_COUNT", newArticle.photoCountText);
        // Like the image loop, the five VIDEO_* strings stay parallel by position. The same holds
        // for the related-article and related-tag loops below.
        // A comma inside a description, related title or tag name is stored as a full-width comma, so it does not split its entry.
        for (int i=0; i<newArticle.videos.size(); i++) {
	        	if (i==0) {
	        		tag_videoType = newArticle.videos.get(i).type;
	        		tag_videoLink = newArticle.videos.get(i).link;
	        		tag_videoDescription = StringUtil.toListEntry(newArticle.videos.get(i).description);
	        		tag_videoId = newArticle.videos.get(i).id;
	        		tag_videoAvtr = newArticle.videos.get(i).avtr;
	        	}
	        	else {
	        		tag_videoType = tag_videoType + "," + newArticle.videos.get(i).type;
	        		tag_videoLink = tag_videoLink + "," + newArticle.videos.get(i).link;
	        		tag_videoDescription = tag_videoDescription + "," + StringUtil.toListEntry(newArticle.videos.get(i).description);
	        		tag_videoId = tag_videoId + "," + newArticle.videos.get(i).id;
	        		tag_videoAvtr = tag_videoAvtr + "," + newArticle.videos.get(i).avtr;
	        	}
        }
        values.put("VIDEO_TYPE", tag_videoType);
        values.put("VIDEO_LINK", tag_videoLink);
        values.put("VIDEO_DESCRIPTION", tag_videoDescription);
        values.put("VIDEO_ID", tag_videoId);
        values.put("VIDEO_AVTR", tag_videoAvtr);
        // VIDEO_COUNT likewise comes from the response field, not from videos.size().
        values.put("VIDEO_COUNT", newArticle.videoCountText);
        values.put("PUBLISHED_TIME", newArticle.publishedTimeText);
        // Related-article ids, categories, arpr and published times are appended as-is; only the
        // title goes through toListEntry.
        for (int i=0; i<newArticle.relatedArticles.size(); i++) {
	        	if (i==0) {
	        		tag_relatedArticleId = newArticle.relatedArticles.get(i).id;
	        		tag_relatedArticleTitle = StringUtil.toListEntry(newArticle.relatedArticles.get(i).title);
	        		tag_relatedArticleCategory = newArticle.relatedArticles.get(i).category;
	        		tag_relatedArticleArpr = newArticle.relatedArticles.get(i).arpr;
	        		tag_relatedArticlePublishedTime = newArticle.relatedArticles.get(i).published_time;
	        	}
	        	else {
	        		tag_relatedArticleId = tag_relatedArticleId + "," + newArticle.relatedArticles.get(i).id;
	        		tag_relatedArticleTitle = tag_relatedArticleTitle + "," + StringUtil.toListEntry(newArticle.relatedArticles.get(i).title);
	        		tag_relatedArticleCategory = tag_relatedArticleCategory + "," + newArticle.relatedArticles.get(i).category;
	        		tag_relatedArticleArpr = tag_relatedArticleArpr + "," + newArticle.relatedArticles.get(i).arpr;
	        		tag_relatedArticlePublishedTime = tag_relatedArticlePublishedTime + "," + newArticle.relatedArticles.get(i).published_time;
	        	}
        }
        values.put("RELATED_ARTICLE_ID", tag_relatedArticleId);
        values.put("RELATED_ARTICLE_TITLE", tag_relatedArticleTitle);
        values.put("RELATED_ARTICLE_CATEGORY", tag_relatedArticleCategory);
        values.put("RELATED_ARTICLE_ARPR", tag_relatedArticleArpr);
        values.put("RELATED_ARTICLE_PUBLISHED_TIME", tag_relatedArticlePublishedTime);
        // Only display_name is passed through toListEntry; key and artr are appended unchanged.
        for (int i=0; i<newArticle.relatedTags.size(); i++) {
	        	if (i==0) {
	        		tag_relatedTagKey = newArticle.relatedTags.get(i).key;
	        		tag_relatedTagDisplayName = StringUtil.toListEntry(newArticle.relatedTags.get(i).display_name);
	        		tag_relatedTagArtr = newArticle.relatedTags.get(i).artr;
	        	}
	        	else {
	        		tag_relatedTagKey = tag_relatedTagKey + "," + newArticle.relatedTags.get(i).key;
	        		tag_relatedTagDisplayName = tag_relatedTagDisplayName + "," + StringUtil.toListEntry(newArticle.relatedTags.get(i).display_name);
	        		tag_relatedTagArtr = tag_relatedTagArtr + "," + newArticle.relatedTags.get(i).artr;
	        	}
        }
        values.put("RELATED_TAG_KEY", tag_relatedTagKey);
        values.put("RELATED_TAG_DISPLAY_NAME", tag_relatedTagDisplayName);
        values.put("RELATED_TAG_ARTR", tag_relatedTagArtr);
        // The comments JSON is stored as one string without being parsed.
        values.put("JSON_COMMENTS", newArticle.jsonComments);
        // The grouping key that findByTag and deleteByTag select on.
        values.put("TAG", tag);
		// The URI returned by the resolver is discarded, so the caller gets no handle to the new
		// row.
		context.getContentResolver().insert(uri, values);
	}

	public void update(Uri uri, Article newArticle) {
	}

	/**
	 * Returns the first row whose ARTICLE_ID equals articleId, or null when none matches. If
	 * several rows share the id, only the first one the cursor yields is mapped.
	 */
	public Article findByArticleId(Uri uri, String articleId) {
		Article result = null;
		Cursor c = context.getContentResolver().query(
				uri,
				OneCategoryDataColumns.PROJECTION,
				"ARTICLE_ID=?",
				new String [] {articleId},
				null
		);
		try {
			// Moves to row 0 so getResult reads the first match. On an empty cursor the count
			// check below returns null first.
			c.moveToFirst();
			int cnt = c.getCount();
			if (cnt == 0) {
				return result;
			}

			result = getResult(c);
		} finally {
			// Runs on both the early null return and the normal return.
			IOUtil.closeQuietly(c);
		}
		return result;
	}

	/**
	 * Same lookup as findByArticleId, but on the provider's _id column, with the id passed as a
	 * string.
	 */
	public Article findById(Uri uri, String _id) {
		Article result = null;
		Cursor c = context.getContentResolver().query(
				uri,
				OneCategoryDataColumns.PROJECTION,
				"_id=?",
				new String [] {_id},
				null
		);
		try {
			c.moveToFirst();
			int cnt = c.getCount();
			if (cnt == 0) {
				return result;
			}

			result = getResult(c);
		} finally {
			IOUtil.closeQuietly(c);
		}
		return result;
	}

	/**
	 * Returns every row with the given TAG, in the provider's default order since no sort order is
	 * passed. The result is an empty list, never null, when nothing matches.
	 */
	public ArrayList<Article> findByTag(Uri uri, String tag) {
		Cursor c = context.getContentResolver().query(
				uri,
				OneCategoryDataColumns.PROJECTION,
				"TAG=?",
				new String [] {tag},
				null
		);
		try {
			c.moveToFirst();
			int cnt = c.getCount();
			if (cnt == 0) {
				return new ArrayList<Article>(0);
			}

			ArrayList<Article> resultList = new ArrayList<Article>(cnt);
			// Reads exactly cnt rows, starting at the row moveToFirst selected and advancing after
			// each read.
			for (int i=0; i<cnt; i++) {
				resultList.add(getResult(c));
				c.moveToNext();
			}
			return resultList;
		} finally {
			IOUtil.closeQuietly(c);
		}
	}

	/**
	 * Reads columns by fixed index, so the order of OneCategoryDataColumns.PROJECTION must match
	 * this mapping, _id at 0 through TAG at 38. Reordering the projection would put values into
	 * the wrong fields without any error. The comma-joined list columns are copied as single
	 * strings and not split.
	 */
	private Article getResult(Cursor c) {
		Article result = new Article();
		result._id = c.getString(0);
		result.idText = c.getString(1);
		result.titleText = c.getString(2);
		result.bodyText = c.getString(3);
		result.typeText = c.getString(4);
		result.categoryText = c.getString(5);
		result.tagTexts = c.getString(6);
		result.scoreText = c.getString(7);
		result.pageViewsText = c.getString(8);
		result.likesCountText = c.getString(9);
		result.commentsCountText = c.getString(10);
		result.urlText = c.getString(11);
		result.urlEmailText = c.getString(12);
		result.urlFacebookText = c.getString(13);
		result.urlTwitterText = c.getString(14);
		// These six image strings still hold the comma-joined entries written by insert, aligned
		// by position.
		result.asrImages = c.getString(15);
		result.airImages = c.getString(16);
		result.adrImages = c.getString(17);
		result.atrImages = c.getString(18);
		result.arprImages = c.getString(19);
		result.agrImages = c.getString(20);
		result.photoCountText = c.getString(21);
		// The video strings are comma-joined and aligned by position the same way.
		result.videoType = c.getString(22);
		result.videoLink = c.getString(23);
		result.videoDescription = c.getString(24);
		result.videoId = c.getString(25);
		result.videoAvtr = c.getString(26);
		result.videoCountText = c.getString(27);
		result.publishedTimeText = c.getString(28);
		result.relatedArticleId = c.getString(29);
		result.relatedArticleTitle = c.getString(30);
		result.relatedArticleCategory = c.getString(31);
		result.relatedArticleArpr = c.getString(32);
		result.relatedArticlePublishedTime = c.getString(33);
		result.relatedTagKey = c.getString(34);
		result.relatedTagDisplayName = c.getString(35);
		result.relatedTagArtr = c.getString(36);
		result.jsonComments = c.getString(37);
		result.tag = c.getString(38);
		return result;
	}

	/**
	 * Same reading loop as findByTag with no selection, so every row is returned, or an empty list
	 * when there are none.
	 */
	public ArrayList<Article> find(Uri uri) {
		Cursor c = context.getContentResolver().query(
				uri,
				OneCategoryDataColumns.PROJECTION,
				null,
				null,
				null
		);
		try {
			c.moveToFirst();
			int cnt = c.getCount();
			if (cnt == 0) {
				return new ArrayList<Article>(0);
			}

			ArrayList<Article> resultList = new ArrayList<Article>(cnt);
			for (int i=0; i<cnt; i++) {
				resultList.add(getResult(c));
				c.moveToNext();
			}
			return resultList;
		} finally {
			IOUtil.closeQuietly(c);
		}
	}
}
