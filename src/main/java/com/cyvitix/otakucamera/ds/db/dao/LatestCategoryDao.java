/*
 * Reads and writes article rows in the latest-category table through the Android ContentResolver,
 * using a content URI that each call receives. insert flattens a WsResponseArticle into one row,
 * joining each list-valued field (tags, images, videos, related articles, related tags) into
 * comma-separated columns, and stamps the row with a TAG chosen by the caller. The find methods
 * query with LatestCategoryDataColumns.PROJECTION and pass each row to getResult, which copies the
 * columns by position into an Article and leaves the joined strings unsplit. The lookup methods
 * close their own cursors, while getCursor leaves its cursor to the caller.
 */
package com.cyvitix.otakucamera.ds.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.cyvitix.otakucamera.ds.columns.LatestCategoryDataColumns;
import com.cyvitix.otakucamera.ds.entity.Article;
import com.cyvitix.otakucamera.ds.provider.LatestCategoryDataContentProvider;
import com.cyvitix.otakucamera.util.IOUtil;
import com.cyvitix.otakucamera.util.StringUtil;
import com.cyvitix.otakucamera.ws.response.WsResponseArticle;

import java.util.ArrayList;

public class LatestCategoryDao {
    /**
     * Table URI built from the provider's authority and the LATESTCATEGORY path; the methods take
     * their URI as a parameter rather than reading this constant.
     */
    public static final Uri URI = Uri.parse("content://" + LatestCategoryDataContentProvider.AUTHORITY
            + "/LATESTCATEGORY");

    /**
     * Supplies the ContentResolver for every call; it is set once by the constructor.
     */
    Context context = null;

    public LatestCategoryDao(final Context context) {
        this.context = context;
    }

    /**
     * Returns the live, unclosed cursor over all rows with the standard projection, so the caller
     * must close it.
     */
    public Cursor getCursor(Uri uri) {
        return context.getContentResolver().query(uri, LatestCategoryDataColumns.PROJECTION, null, null, null);
    }

    public void deleteAll(Uri uri) {
        // A null selection deletes every row the provider exposes at this URI.
        context.getContentResolver().delete(uri, null, null);
    }

    public void deleteByTag(Uri uri, String tag) {
        // The tag is bound as a selection argument, so it is matched as a literal value and only
        // rows inserted with this same tag are removed.
        context.getContentResolver().delete(uri, "TAG=?", new String[] { tag });
    }

    /**
     * Stores an article; list fields are flattened into comma-separated strings.
     */
    public void insert(Uri uri, final WsResponseArticle item, final String tag) {
        // Each put maps one WsResponseArticle field to a column name, and these names must match
        // the provider's table schema.
        final ContentValues values = new ContentValues();
        values.put("ARTICLE_ID", item.idText);
        values.put("TITLE", item.titleText);
        values.put("BODY", item.bodyText);
        values.put("TYPE", item.typeText);
        values.put("CATEGORY", item.categoryText);
        // Starts as null, so an article with no tags stores a null TAGS column rather than an
        // empty string; tags ["a","b","c"] give "a,b,c".
        String tagTexts = null;
        for (int i = 0; i < item.tags.size(); i++) {
            if (i == 0) {
                tagTexts = item.tags.get(i);
            } else {
                tagTexts += "," + item.tags.get(i);
            }
        }
        values.put("TAGS", tagTexts);
        values.put("SCORE", item.scoreText);
        values.put("PAGEVIEW", item.pageViewsText);
        values.put("LIKE_COUNT", item.likesCountText);
        values.put("COMMENT_COUNT", item.commentsCountText);
        values.put("URL", item.urlText);
        values.put("URL_EMAIL", item.urlEmailText);
        values.put("URL_FACEBOOK", item.urlFacebookText);
        values.put("URL_TWITTER", item.urlTwitterText);
        // Each image adds one entry to all six columns in the same loop pass, so entry i of
        // PHOTO_ASR and entry i of PHOTO_AGR describe the same image. Two images give "asr1,asr2",
        // "air1,air2" and so on, and no images leave all six columns null.
        String asrImages = null;
        String airImages = null;
        String adrImages = null;
        String atrImages = null;
        String arprImages = null;
        String agrImages = null;
        for (int i = 0; i < item.images.size(); i++) {
            if (i == 0) {
                asrImages = item.images.get(i).asr;
                airImages = item.images.get(i).air;
                adrImages = item.images.get(i).adr;
                atrImages = item.images.get(i).atr;
                arprImages = item.images.get(i).arpr;
                agrImages = item.images.get(i).agr;
            } else {
                asrImages += "," + item.images.get(i).asr;
                airImages += "," + item.images.get(i).air;
                adrImages += "," + item.images.get(i).adr;
                atrImages += "," + item.images.get(i).atr;
                arprImages += "," + item.images.get(i).arpr;
                agrImages += "," + item.images.get(i).agr;
            }
        }
        values.put("PHOTO_ASR", asrImages);
        values.put("PHOTO_AIR", airImages);
        values.put("PHOTO_ADR", adrImages);
        values.put("PHOTO_ATR", atrImages);
        values.put("PHOTO_ARPR", arprImages);
        values.put("PHOTO_AGR", agrImages);
        // PHOTO_COUNT is copied from the response, not computed from the number of image entries
        // joined above.
        values.put("PHOTO_COUNT", item.photoCountText);
        String videoType = null;
        String videoLink = null;
        String videoDescription = null;
        String videoId = null;
        String videoAvtr = null;
        // Same parallel-list rule as the images. Two videos give VIDEO_ID "id1,id2" and VIDEO_LINK
        // "link1,link2".
        // A comma inside a description, related title or tag name is stored as a full-width comma, so it does not split its entry.
        for (int i = 0; i < item.videos.size(); i++) {
            if (i == 0) {
                videoType = item.videos.get(i).type;
                videoLink = item.videos.get(i).link;
                videoDescription = StringUtil.toListEntry(item.videos.get(i).description);
                videoId = item.videos.get(i).id;
                videoAvtr = item.videos.get(i).avtr;
            } else {
                videoType += "," + item.videos.get(i).type;
                videoLink += "," + item.videos.get(i).link;
                videoDescription += "," + StringUtil.toListEntry(item.videos.get(i).description);
                videoId += "," + item.videos.get(i).id;
                videoAvtr += "," + item.videos.get(i).avtr;
            }
        }
        values.put("VIDEO_TYPE", videoType);
        values.put("VIDEO_LINK", videoLink);
        values.put("VIDEO_DESCRIPTION", videoDescription);
        values.put("VIDEO_ID", videoId);
        values.put("VIDEO_AVTR", videoAvtr);
        values.put("VIDEO_COUNT", item.videoCountText);
        values.put("PUBLISHED_TIME", item.publishedTimeText);
        // Related articles follow the same parallel-list rule across five columns; here only the
        // title passes through StringUtil.toListEntry.
        String relatedArticleId = null;
        String relatedArticleTitle = null;
        String relatedArticleCategory = null;
        String relatedArticleArpr = null;
        String relatedArticlePublishedTime = null;
        for (int i = 0; i < item.relatedArticles.size(); i++) {
            if (i == 0) {
                relatedArticleId = item.relatedArticles.get(i).id;
                relatedArticleTitle = StringUtil.toListEntry(item.relatedArticles.get(i).title);
                relatedArticleCategory = item.relatedArticles.get(i).category;
                relatedArticleArpr = item.relatedArticles.get(i).arpr;
                relatedArticlePublishedTime = item.relatedArticles.get(i).published_time;
            } else {
                relatedArticleId += "," + item.relatedArticles.get(i).id;
                relatedArticleTitle += "," + StringUtil.toListEntry(item.relatedArticles.get(i).title);
                relatedArticleCategory += "," + item.relatedArticles.get(i).category;
                relatedArticleArpr += "," + item.relatedArticles.get(i).arpr;
                relatedArticlePublishedTime += "," + item.relatedArticles.get(i).published_time;
            }
        }
        values.put("RELATED_ARTICLE_ID", relatedArticleId);
        values.put("RELATED_ARTICLE_TITLE", relatedArticleTitle);
        values.put("RELATED_ARTICLE_CATEGORY", relatedArticleCategory);
        values.put("RELATED_ARTICLE_ARPR", relatedArticleArpr);
        values.put("RELATED_ARTICLE_PUBLISHED_TIME", relatedArticlePublishedTime);
        // Key, display name and artr are joined in step, so the n-th key pairs with the n-th
        // display name.
        String relatedTagKey = null;
        String relatedTagDisplayName = null;
        String relatedTagArtr = null;
        for (int i = 0; i < item.relatedTags.size(); i++) {
            if (i == 0) {
                relatedTagKey = item.relatedTags.get(i).key;
                relatedTagDisplayName = StringUtil.toListEntry(item.relatedTags.get(i).display_name);
                relatedTagArtr = item.relatedTags.get(i).artr;
            } else {
                relatedTagKey += "," + item.relatedTags.get(i).key;
                relatedTagDisplayName += "," + StringUtil.toListEntry(item.relatedTags.get(i).display_name);
                relatedTagArtr += "," + item.relatedTags.get(i).artr;
            }
        }
        values.put("RELATED_TAG_KEY", relatedTagKey);
        values.put("RELATED_TAG_DISPLAY_NAME", relatedTagDisplayName);
        values.put("RELATED_TAG_ARTR", relatedTagArtr);
        // Comments are stored as a single string copied from the response, without flattening.
        values.put("JSON_COMMENTS", item.jsonComments);
        // TAG groups rows for findByTag and deleteByTag; it holds the caller's value, not one of
        // the article's own tags.
        values.put("TAG", tag);
        // Each call inserts one row, and the row URI that insert returns is discarded.
        context.getContentResolver().insert(uri, values);
    }

    public void update(Uri uri, final Article item) {
    }

    public Article findByArticleId(Uri uri, final String articleId) {
        // articleId is bound as an argument and matched against the ARTICLE_ID column, which
        // insert fills from idText.
        final Cursor c = context.getContentResolver().query(uri, LatestCategoryDataColumns.PROJECTION,
                "ARTICLE_ID=?", new String[] { articleId }, null);
        try {
            c.moveToFirst();
            int cnt = c.getCount();
            // No match returns null; if several rows match, only the first is mapped, because the
            // cursor was moved to the first row above.
            if (cnt == 0) {
                return null;
            }
            return getResult(c);
        } finally {
            // This runs on the null return, the normal return and any exception from getResult
            // alike, so the cursor is released on every path.
            IOUtil.closeQuietly(c);
        }
    }

    public Article findById(Uri uri, final String _id) {
        // Matches the provider's _id row key, which getResult stores as the Article's _id;
        // findByArticleId matches the response's article id instead.
        final Cursor c = context.getContentResolver().query(uri, LatestCategoryDataColumns.PROJECTION,
                "_id=?", new String[] { _id }, null);
        try {
            c.moveToFirst();
            int cnt = c.getCount();
            if (cnt == 0) {
                return null;
            }
            return getResult(c);
        } finally {
            IOUtil.closeQuietly(c);
        }
    }

    public ArrayList<Article> findByTag(Uri uri, final String tag) {
        final Cursor c = context.getContentResolver().query(uri, LatestCategoryDataColumns.PROJECTION,
                "TAG=?", new String[] { tag }, null);
        try {
            c.moveToFirst();
            final int cnt = c.getCount();
            // An empty result gives an empty list rather than null, so callers can iterate without
            // a check.
            if (cnt == 0) {
                return new ArrayList<Article>(0);
            }
            final ArrayList<Article> resultList = new ArrayList<Article>(cnt);
            // moveToFirst left the cursor on row 0, and each pass maps the current row before
            // advancing, so cnt passes visit each row once.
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
     * Columns are read by index, so this relies on PROJECTION listing them in exactly this order:
     * _id at 0 and ARTICLE_ID at 1, through TAG at 38, 39 columns in all. Adding or reordering a
     * projection column without updating these indexes shifts every later field.
     */
    private Article getResult(final Cursor c) {
        final Article item = new Article();
        item._id = c.getString(0);
        item.idText = c.getString(1);
        item.titleText = c.getString(2);
        item.bodyText = c.getString(3);
        item.typeText = c.getString(4);
        item.categoryText = c.getString(5);
        // List columns are copied still comma-joined; splitting them back into entries is left to
        // whoever reads the Article.
        item.tagTexts = c.getString(6);
        item.scoreText = c.getString(7);
        item.pageViewsText = c.getString(8);
        item.likesCountText = c.getString(9);
        item.commentsCountText = c.getString(10);
        item.urlText = c.getString(11);
        item.urlEmailText = c.getString(12);
        item.urlFacebookText = c.getString(13);
        item.urlTwitterText = c.getString(14);
        item.asrImages = c.getString(15);
        item.airImages = c.getString(16);
        item.adrImages = c.getString(17);
        item.atrImages = c.getString(18);
        item.arprImages = c.getString(19);
        item.agrImages = c.getString(20);
        item.photoCountText = c.getString(21);
        item.videoType = c.getString(22);
        item.videoLink = c.getString(23);
        item.videoDescription = c.getString(24);
        item.videoId = c.getString(25);
        item.videoAvtr = c.getString(26);
        item.videoCountText = c.getString(27);
        item.publishedTimeText = c.getString(28);
        item.relatedArticleId = c.getString(29);
        item.relatedArticleTitle = c.getString(30);
        item.relatedArticleCategory = c.getString(31);
        item.relatedArticleArpr = c.getString(32);
        item.relatedArticlePublishedTime = c.getString(33);
        item.relatedTagKey = c.getString(34);
        item.relatedTagDisplayName = c.getString(35);
        item.relatedTagArtr = c.getString(36);
        item.jsonComments = c.getString(37);
        item.tag = c.getString(38);
        return item;
    }

    public ArrayList<Article> find(Uri uri) {
        // With no selection and no sort order, every row comes back in the provider's default
        // order.
        final Cursor c = context.getContentResolver().query(uri, LatestCategoryDataColumns.PROJECTION, null, null, null);
        try {
            c.moveToFirst();
            final int cnt = c.getCount();
            // Uses the same empty-list rule and row walk as findByTag, but across rows of every
            // tag.
            if (cnt == 0) {
                return new ArrayList<Article>(0);
            }
            final ArrayList<Article> resultList = new ArrayList<Article>(cnt);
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
