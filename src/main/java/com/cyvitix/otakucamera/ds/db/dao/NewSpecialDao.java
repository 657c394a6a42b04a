/*
 * Stores articles from a web response as rows of a content provider and reads them back as Article
 * objects, using one Context's content resolver for every call and a Uri the caller passes in,
 * such as URI at the end of the class. insert flattens each list in the response into comma-joined
 * columns and stamps the row with the tag it was fetched for. deleteByTag and findByTag then
 * select rows by that stamp, while findByArticleId and findById fetch a single row. Every read
 * converts rows through getResult, which reads columns by position in the shared projection.
 */
package com.cyvitix.otakucamera.ds.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.cyvitix.otakucamera.ds.columns.NewSpecialDataColumns;
import com.cyvitix.otakucamera.ds.entity.Article;
import com.cyvitix.otakucamera.ds.provider.NewSpecialDataContentProvider;
import com.cyvitix.otakucamera.util.IOUtil;
import com.cyvitix.otakucamera.util.StringUtil;
import com.cyvitix.otakucamera.ws.response.WsResponseSpecial;

import java.util.ArrayList;

// 新着特集共通
public class NewSpecialDao {
	/**
	 * Every method reaches the provider through this context's content resolver, so it must be
	 * non-null before any call.
	 */
	Context context;

	public NewSpecialDao(Context context) {
		this.context = context;
	}

	// 汎用的にカーソルを返す
	// 新着/特集
	public Cursor getCursor(Uri uri){
		// The cursor is returned open, so the caller must close it, unlike the find methods below,
		// which close their own cursors.
		return context.getContentResolver().query(uri, NewSpecialDataColumns.PROJECTION,
				null, null, null);
	}

	// 全件削除(新着/特集共通)
	public void deleteAll(Uri uri) {
		// Passes no selection, so no filter is sent to the provider for this uri.
		context.getContentResolver().delete(uri, null, null);
	}


	// タグを元に削除(新着/特集共通)
	public void deleteByTag(Uri uri, String tag) {
		// The tag is bound as a selection argument against the TAG column, the same value insert
		// writes from its tag parameter.
		context.getContentResolver().delete(uri, "TAG=?", new String[] { tag });
	}

	// コンテンツプロバイダ経由で追加(新着/特集共通)
	public void insert(Uri uri, WsResponseSpecial article, String tag) {
		ContentValues values = new ContentValues();
		
		// 記事ID
		values.put("ARTICLE_ID", article.idText);
		// 記事タイトル
		values.put("TITLE", article.titleText);
		// 本文
		values.put("BODY", article.bodyText);
		// 種別
		values.put("TYPE", article.typeText);
		// カテゴリ
		values.put("CATEGORY", article.categoryText);
		// タグ
		String tags = null;
		// Joins the tag list in order, for example ["a","b","c"] becomes "a,b,c"; an empty list
		// leaves tags null, so the TAGS column is stored as null rather than an empty string.
		for (int i = 0; i < article.tags.size(); i++) {
			if(i == 0 ){
				tags = article.tags.get(i);	
			}else{
				tags += "," + article.tags.get(i);
			}
		}
		values.put("TAGS", tags);
		// スコア
		values.put("SCORE", article.scoreText);
		// ページビュー数
		values.put("PAGEVIEW", article.pageViewsText);
		// いいね！数
		values.put("LIKE_COUNT", article.likesCountText);
		// コメント数
		values.put("COMMENT_COUNT", article.commentsCountText);
		// URL
		values.put("URL", article.urlText);
		// URL(email共有用)
		values.put("URL_EMAIL", article.urlEmailText);
		// URL(facebook共有用)
		values.put("URL_FACEBOOK", article.urlFacebookText);
		// URL(twitter共有用)
		values.put("URL_TWITTER", article.urlTwitterText);
		// 画像
		String asrImages = null;
		// The six PHOTO_ columns are built in one pass, so entry n of each column comes from image
		// n; two images give PHOTO_ASR "asr0,asr1" and PHOTO_AIR "air0,air1".
		String airImages = null;
		String adrImages = null; 
		String atrImages = null; 
		String arprImages = null; 
		String agrImages = null; 
		for (int i = 0; i < article.images.size(); i++) {
			if(i == 0 ){
				asrImages = article.images.get(i).asr;
				airImages = article.images.get(i).air;
				adrImages = article.images.get(i).adr;
				atrImages = article.images.get(i).atr;
				arprImages = article.images.get(i).arpr;
				agrImages = article.images.get(i).agr;
			}else{
				// Java string concatenation turns a null field into the text "null", so a missing
				// value in a later image is stored as that text instead of being dropped.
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
		// 写真数
		values.put("PHOTO_COUNT", article.photoCountText);
		// 動画
		String videoType = null; 
		String videoLink = null;
		String videoDescription = null; 
		String videoId = null; 
		String videoAvtr = null;
		// Same positional join as the images: the n-th entry of each VIDEO_ column describes the
		// same video, and no videos leaves them all null. A comma inside a description (or, below,
		// a related title or tag name) is stored as a full-width comma, so it does not split its
		// entry in two.
		for (int i = 0; i < article.videos.size(); i++) {
			if(i == 0 ){
				videoType = article.videos.get(i).type;
				videoLink = article.videos.get(i).link;
				videoDescription = StringUtil.toListEntry(article.videos.get(i).description);
				videoId = article.videos.get(i).id;
				videoAvtr = article.videos.get(i).avtr;
			}else{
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
		// 動画数
		values.put("VIDEO_COUNT", article.videoCountText);
		// 公開時間
		values.put("PUBLISHED_TIME", article.publishedTimeText);

		// Related articles follow the same positional join, so the n-th id, title, category, arpr
		// and time all describe one article; the titles pass through toListEntry.
		String relatedArticleId = null; 
		String relatedArticleTitle = null; 
		String relatedArticleCategory = null; 
		String relatedArticleArpr = null; 
		String relatedArticlePublishedTime = null; 
		for (int i = 0; i < article.relatedArticles.size(); i++) {
			if(i == 0 ){
			relatedArticleId = article.relatedArticles.get(i).id;
			relatedArticleTitle = StringUtil.toListEntry(article.relatedArticles.get(i).title);
			relatedArticleCategory = article.relatedArticles.get(i).category;
			relatedArticleArpr = article.relatedArticles.get(i).arpr;
			relatedArticlePublishedTime = article.relatedArticles.get(i).published_time;
			}else{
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

	// Related tags are joined the same way, with only the display name passed through toListEntry.
	String relatedTagKey = null; 
	String relatedTagDisplayName = null; 
	String relatedTagArtr = null; 
	for (int i = 0; i < article.relatedTags.size(); i++) {
		if(i == 0 ){
			relatedTagKey = article.relatedTags.get(i).key;
			relatedTagDisplayName = StringUtil.toListEntry(article.relatedTags.get(i).display_name);
			relatedTagArtr = article.relatedTags.get(i).artr;
		}else{
			relatedTagKey += "," + article.relatedTags.get(i).key;
			relatedTagDisplayName += "," + StringUtil.toListEntry(article.relatedTags.get(i).display_name);
			relatedTagArtr += "," + article.relatedTags.get(i).artr;
		}
	}
	values.put("RELATED_TAG_KEY", relatedTagKey);
	values.put("RELATED_TAG_DISPLAY_NAME", relatedTagDisplayName);
	values.put("RELATED_TAG_ARTR", relatedTagArtr);
	// コメントリスト
	values.put("JSON_COMMENTS", article.jsonComments);
		// 取得元となったタグ
		values.put("TAG", tag);

		// All columns go into one ContentValues, so the provider receives the whole article as a
		// single row insert.
		context.getContentResolver().insert(uri, values);
	}

	// 更新(未実装)
	public void update(Uri uri, Article article) {
	}

	// 記事IDを元にデータ取得(新着/特集共通)
	// 記事IDが固有なことが前提
	public Article findByArticleId(Uri uri, String articleId) {
		// Only the first matching row is read, so if two rows share an article id, for example
		// after the same article is inserted under two tags, which one is returned depends on the
		// provider's row order.
		Cursor c = context.getContentResolver().query(uri, NewSpecialDataColumns.PROJECTION,
				"ARTICLE_ID=?", new String[] { articleId }, null);
		try {
			// getCount decides the empty case, so moving to the first row is harmless when there
			// are no rows and null is returned.
			c.moveToFirst();
			int cnt = c.getCount();
			if (cnt == 0) {
				return null;
			} else {
				return getResult(c);
			}

		} finally {
			// Runs in finally, so the cursor is handed to closeQuietly on return and on exception
			// alike; getResult has already copied the values into the Article.
			IOUtil.closeQuietly(c);
		}
	}

	// _idを元にデータ取得(新着/特集共通)
	public Article findById(Uri uri, String _id) {
		// Matches the provider's own row key, the value getResult stores in article._id, rather
		// than the article id from the web response.
		Cursor c = context.getContentResolver().query(uri, NewSpecialDataColumns.PROJECTION,
				"_id=?", new String[] { _id },	null);
		try {
			c.moveToFirst();
			int cnt = c.getCount();
			if (cnt == 0) {
				return null;
			} else {
				return getResult(c);
			}

		} finally {
			IOUtil.closeQuietly(c);
		}
	}

	// タグを元にデータ取得(新着/特集共通)
	public ArrayList<Article> findByTag(Uri uri, String tag) {

		Cursor c = context.getContentResolver().query(uri, NewSpecialDataColumns.PROJECTION,
						"TAG=?", new String[] { tag }, null);
		try {
			c.moveToFirst();
			int cnt = c.getCount();
			if (cnt == 0) {
				// An empty result returns an empty list, never null, so callers can iterate
				// without a null check.
				ArrayList<Article> resultList = new ArrayList<Article>(0);
				return resultList;
			}

			ArrayList<Article> resultList = new ArrayList<Article>(cnt);

			// Reads the current row before advancing; with cnt 3 it reads rows 0, 1 and 2, and the
			// final moveToNext past the end is never read.
			for (int i = 0; i < cnt; i++) {
				resultList.add(getResult(c));
				c.moveToNext();
			}

			return resultList;
		} finally {
			IOUtil.closeQuietly(c);
		}
	}


	// 検索結果較正(新着/特集共通)
	private Article getResult(Cursor c){
		Article article = new Article();
		// Columns are read by index, so index n must be the n-th entry of
		// NewSpecialDataColumns.PROJECTION; adding or reordering a column means changing the
		// projection and these indices together.
		article._id = c.getString(0);
		article.idText = c.getString(1);
		article.titleText = c.getString(2);
		article.bodyText = c.getString(3);
		article.typeText = c.getString(4);
		article.categoryText = c.getString(5);
		// Comma-joined columns such as TAGS and the PHOTO_ and VIDEO_ columns come back as single
		// strings and are not split into lists here.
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

	// 汎用的にデータ取得(新着/特集共通)
	public ArrayList<Article> find(Uri uri) {

		// Same loop as findByTag but with no selection, so every row the provider returns for the
		// uri is converted.
		Cursor c = context.getContentResolver().query(uri, NewSpecialDataColumns.PROJECTION,
				null, null, null);
		try {
			c.moveToFirst();
			int cnt = c.getCount();
			if (cnt == 0) {
				ArrayList<Article> resultList = new ArrayList<Article>(0);
				return resultList;
			}

			ArrayList<Article> resultList = new ArrayList<Article>(cnt);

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
	 * The row uri combines the provider's AUTHORITY with the NEWSPECIAL path; callers can pass it
	 * to any method above.
	 */
	public static final Uri URI = Uri.parse("content://"
		+ NewSpecialDataContentProvider.AUTHORITY + "/NEWSPECIAL");
}
