/*
 * Stores and reads top-post articles through a content provider, under a URI built on the
 * top-posts authority. insert flattens one web-service article into a single row, joining each
 * list field into comma-separated text so that entry n of parallel columns describes the same
 * item, and labels the row with a caller-given tag. The find methods query with the shared
 * projection and pass each cursor row to getResult, which copies the columns back by position into
 * an Article, leaving list fields as joined text. deleteByTag and findByTag select on that same
 * label column, so a batch stored under one label can be read or removed together.
 */
package com.cyvitix.otakucamera.ds.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.cyvitix.otakucamera.ds.columns.TopPostsDataColumns;
import com.cyvitix.otakucamera.ds.entity.Article;
import com.cyvitix.otakucamera.ds.provider.TopPostsDataContentProvider;
import com.cyvitix.otakucamera.util.IOUtil;
import com.cyvitix.otakucamera.util.StringUtil;
import com.cyvitix.otakucamera.ws.response.WsResponseArticle;

import java.util.ArrayList;

public class TopPostsDao {
    /**
     * Base content URI for the top-posts table: the provider authority followed by the path
     * segment TOPPOSTS. The methods here take a URI argument rather than reading this constant
     * themselves.
     */
    public static final Uri URI = Uri.parse("content://" + TopPostsDataContentProvider.AUTHORITY + "/"
            + "TOPPOSTS");

    /**
     * Used only to reach the ContentResolver; every query, insert and delete goes through it.
     */
    Context context;

    public TopPostsDao(Context c) {
        context = c;
    }

    /**
     * Returns the open cursor over every row at uri with the shared projection; the caller owns it
     * and must close it, unlike the find methods, which close their own cursors.
     */
    public Cursor getCursor(Uri uri) {
        return context.getContentResolver().query(uri, TopPostsDataColumns.PROJECTION, null, null, null);
    }

    public void deleteAll(Uri uri) {
        context.getContentResolver().delete(uri, null, null);
    }

    /**
     * Removes every row whose TAG column equals tag, that is, the rows insert stored under that
     * label; the value is bound as a selection argument, not spliced into the selection text.
     */
    public void deleteByTag(Uri uri, String tag) {
        context.getContentResolver().delete(uri, "TAG" + "=?", new String[] {
            tag
        });
    }

    /**
     * Builds one row from article and inserts it. Every list read below (tags, images, videos,
     * related articles, related tags) must be non-null, since size() is called on each; an empty
     * list stores null in its columns. tag goes into the TAG column that deleteByTag and findByTag
     * select on.
     */
    public void insert(Uri uri, WsResponseArticle article, String tag) {
        ContentValues values = new ContentValues();

        values.put("ARTICLE_ID", article.idText);
        values.put("TITLE", article.titleText);
        values.put("BODY", article.bodyText);
        values.put("TYPE", article.typeText);
        values.put("CATEGORY", article.categoryText);

        // tags
        String tagsString = null;
        // Joins the tags in order with commas, e.g. anime, figure and cosplay become
        // anime,figure,cosplay. String concatenation turns a null tag after the first into the
        // text null.
        for (int i = 0; i < article.tags.size(); i++) {
            if (i == 0) {
                tagsString = article.tags.get(i);
            } else {
                tagsString = tagsString + "," + article.tags.get(i);
            }
        }
        values.put("TAGS", tagsString);

        values.put("SCORE", article.scoreText);
        values.put("PAGEVIEW", article.pageViewsText);
        values.put("LIKE_COUNT", article.likesCountText);
        values.put("COMMENT_COUNT", article.commentsCountText);
        values.put("URL", article.urlText);
        values.put("URL_EMAIL", article.urlEmailText);
        values.put("URL_FACEBOOK", article.urlFacebookText);
        values.put("URL_TWITTER", article.urlTwitterText);

        // images
        String asrString = null;
        String airString = null;
        String adrString = null;
        String atrString = null;
        String arprString = null;
        String agrString = null;

        // Each image adds one entry to each of six columns, keeping them parallel: two images with
        // asr s1, s2 and air i1, i2 give PHOTO_ASR s1,s2 and PHOTO_AIR i1,i2, so entry n of every
        // PHOTO_ column belongs to image n. A null value after the first image is appended as the
        // text null, which keeps the entry counts aligned.
        for (int i = 0; i < article.images.size(); i++) {
            if (i == 0) {
                asrString = article.images.get(i).asr;
                airString = article.images.get(i).air;
                adrString = article.images.get(i).adr;
                atrString = article.images.get(i).atr;
                arprString = article.images.get(i).arpr;
                agrString = article.images.get(i).agr;
            } else {
                asrString = asrString + "," + article.images.get(i).asr;
                airString = airString + "," + article.images.get(i).air;
                adrString = adrString + "," + article.images.get(i).adr;
                atrString = atrString + "," + article.images.get(i).atr;
                arprString = arprString + "," + article.images.get(i).arpr;
                agrString = agrString + "," + article.images.get(i).agr;
            }
        }
        values.put("PHOTO_ASR", asrString);
        values.put("PHOTO_AIR", airString);
        values.put("PHOTO_ADR", adrString);
        values.put("PHOTO_ATR", atrString);
        values.put("PHOTO_ARPR", arprString);
        values.put("PHOTO_AGR", agrString);

        // PHOTO_COUNT is copied from the response's own count text, not computed from
        // images.size().
        values.put("PHOTO_COUNT", article.photoCountText);

        // videos
        String typeString = null;
        String linkString = null;
        String descriptionString = null;
        String idString = null;
        String avtrString = null;

        // The same parallel join applies to videos. The nth entry of each VIDEO_ column belongs to
        // the same video, and an empty list stores null in all five columns.
        // A comma inside a description, related title or tag name is stored as a full-width comma, so it does not split its entry.
        for (int i = 0; i < article.videos.size(); i++) {
            if (i == 0) {
                typeString = article.videos.get(i).type;
                linkString = article.videos.get(i).link;
                // Only the description passes through StringUtil.toListEntry; type, link, id and
                // avtr are appended unchanged.
                descriptionString = StringUtil.toListEntry(article.videos.get(i).description);
                idString = article.videos.get(i).id;
                avtrString = article.videos.get(i).avtr;
            } else {
                typeString = typeString + "," + article.videos.get(i).type;
                linkString = linkString + "," + article.videos.get(i).link;
                descriptionString = descriptionString + "," + StringUtil.toListEntry(article.videos.get(i).description);
                idString = idString + "," + article.videos.get(i).id;
                avtrString = avtrString + "," + article.videos.get(i).avtr;
            }
        }
        values.put("VIDEO_TYPE", typeString);
        values.put("VIDEO_LINK", linkString);
        values.put("VIDEO_DESCRIPTION", descriptionString);
        values.put("VIDEO_ID", idString);
        values.put("VIDEO_AVTR", avtrString);

        values.put("VIDEO_COUNT", article.videoCountText);
        values.put("PUBLISHED_TIME", article.publishedTimeText);

        // related articles

        String ralid = null;
        String ratitle = null;
        String racategory = null;
        String rarpr = null;
        String rasta = null;

        // Related articles fill five parallel RELATED_ARTICLE_ columns with one entry per item;
        // only the title passes through StringUtil.toListEntry.
        for (int i = 0; i < article.relatedArticles.size(); i++) {
            if (i == 0) {
                ralid = article.relatedArticles.get(i).id;
                ratitle = StringUtil.toListEntry(article.relatedArticles.get(i).title);
                racategory = article.relatedArticles.get(i).category;
                rarpr = article.relatedArticles.get(i).arpr;
                rasta = article.relatedArticles.get(i).published_time;
            } else {
                ralid = ralid + "," + article.relatedArticles.get(i).id;
                ratitle = ratitle + "," + StringUtil.toListEntry(article.relatedArticles.get(i).title);
                racategory = racategory + "," + article.relatedArticles.get(i).category;
                rarpr = rarpr + "," + article.relatedArticles.get(i).arpr;
                rasta = rasta + "," + article.relatedArticles.get(i).published_time;

            }
        }
        values.put("RELATED_ARTICLE_ID", ralid);
        values.put("RELATED_ARTICLE_TITLE", ratitle);
        values.put("RELATED_ARTICLE_CATEGORY", racategory);
        values.put("RELATED_ARTICLE_ARPR", rarpr);
        values.put("RELATED_ARTICLE_PUBLISHED_TIME", rasta);

        // related tags

        String rtkey = null;
        String rtdisplayName = null;
        String rtartr = null;

        // Related tags fill three parallel RELATED_TAG_ columns the same way, with the display
        // name as the one value passed through StringUtil.toListEntry.
        for (int i = 0; i < article.relatedTags.size(); i++) {
            if (i == 0) {
                rtkey = article.relatedTags.get(i).key;
                rtdisplayName = StringUtil.toListEntry(article.relatedTags.get(i).display_name);
                rtartr = article.relatedTags.get(i).artr;
            } else {
                rtkey = rtkey + "," + article.relatedTags.get(i).key;
                rtdisplayName = rtdisplayName + "," + StringUtil.toListEntry(article.relatedTags.get(i).display_name);
                rtartr = rtartr + "," + article.relatedTags.get(i).artr;
            }
        }
        values.put("RELATED_TAG_KEY", rtkey);
        values.put("RELATED_TAG_DISPLAY_NAME", rtdisplayName);
        values.put("RELATED_TAG_ARTR", rtartr);

        // Comments are stored as one JSON string rather than a joined list, so they are not split
        // per entry.
        values.put("JSON_COMMENTS", article.jsonComments);
        values.put("TAG", tag);
        // No lookup for an existing row with the same ARTICLE_ID happens before this insert.
        context.getContentResolver().insert(uri, values);

    }

    public void update(Uri uri, Article article) {
    }

    /**
     * Returns the first row whose ARTICLE_ID equals articleId, or null when none match; if several
     * rows match, only the first the cursor yields is returned.
     */
    public Article findByArticleId(Uri uri, String articleId) {
        Cursor c = context.getContentResolver().query(uri, TopPostsDataColumns.PROJECTION,
                "ARTICLE_ID" + "=?", new String[] {
                    articleId
                }, null);

        try {
            // moveToFirst puts the cursor on row 0 before getResult reads it; on an empty cursor
            // the count check returns before any read. The finally block closes the cursor on both
            // return paths.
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

    /**
     * Same lookup as findByArticleId, but on the provider's _id column, which getResult copies
     * into Article._id as text.
     */
    public Article findById(Uri uri, String _id) {
        Cursor c = context.getContentResolver().query(uri, TopPostsDataColumns.PROJECTION,
                "_id" + "=?", new String[] {
                    _id
                }, null);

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

    /**
     * Returns every row stored under tag, in cursor order, and never null: no match gives an empty
     * list.
     */
    public ArrayList<Article> findByTag(Uri uri, String tag) {
        Cursor c = context.getContentResolver().query(uri, TopPostsDataColumns.PROJECTION,
                "TAG" + "=?", new String[] {
                    tag
                }, null);

        try {
            c.moveToFirst();
            int cnt = c.getCount();
            if (cnt == 0) {
                return new ArrayList<Article>(0);
            }

            ArrayList<Article> resultList = new ArrayList<Article>(cnt);
            // Reads exactly getCount() rows, calling moveToNext after each read; with 3 rows the
            // cursor visits positions 0, 1 and 2, and the last moveToNext moves past the end
            // without a read.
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
     * Copies the current cursor row into a new Article without moving the cursor. Columns are read
     * by position, so indexes 0 to 38 must follow the order of TopPostsDataColumns.PROJECTION,
     * which every query here passes; adding or reordering a projection column shifts every later
     * field. List columns come back as the comma-joined text insert wrote, e.g. PHOTO_ASR s1,s2
     * lands in asrImages unchanged; this method does not split them.
     */
    private Article getResult(Cursor c) {
        Article t = new Article();
        // Index 0 is the provider's _id, which insert does not set; from index 1 on, fields are
        // read in the order insert puts them, ARTICLE_ID through TAG.
        t._id = c.getString(0);
        t.idText = c.getString(1);
        t.titleText = c.getString(2);
        t.bodyText = c.getString(3);
        t.typeText = c.getString(4);
        t.categoryText = c.getString(5);
        t.tagTexts = c.getString(6);
        t.scoreText = c.getString(7);
        t.pageViewsText = c.getString(8);
        t.likesCountText = c.getString(9);
        t.commentsCountText = c.getString(10);
        t.urlText = c.getString(11);
        t.urlEmailText = c.getString(12);
        t.urlFacebookText = c.getString(13);
        t.urlTwitterText = c.getString(14);

        // images
        t.asrImages = c.getString(15);
        t.airImages = c.getString(16);
        t.adrImages = c.getString(17);
        t.atrImages = c.getString(18);
        t.arprImages = c.getString(19);
        t.agrImages = c.getString(20);

        t.photoCountText = c.getString(21);

        // videos
        t.videoType = c.getString(22);
        t.videoLink = c.getString(23);
        t.videoDescription = c.getString(24);
        t.videoId = c.getString(25);
        t.videoAvtr = c.getString(26);

        t.videoCountText = c.getString(27);
        t.publishedTimeText = c.getString(28);

        // related article
        t.relatedArticleId = c.getString(29);
        t.relatedArticleTitle = c.getString(30);
        t.relatedArticleCategory = c.getString(31);
        t.relatedArticleArpr = c.getString(32);
        t.relatedArticlePublishedTime = c.getString(33);

        // related tags
        t.relatedTagKey = c.getString(34);
        t.relatedTagDisplayName = c.getString(35);
        t.relatedTagArtr = c.getString(36);

        t.jsonComments = c.getString(37);
        // Reads back the label insert was given, the same value findByTag and deleteByTag match
        // on.
        t.tag = c.getString(38);

        return t;
    }

    /**
     * Reads every row at uri with no selection, using the same loop and empty-list result as
     * findByTag.
     */
    public ArrayList<Article> find(Uri uri) {
        Cursor c = context.getContentResolver().query(uri, TopPostsDataColumns.PROJECTION, null, null, null);

        try {
            c.moveToFirst();
            int cnt = c.getCount();
            if (cnt == 0) {
                return new ArrayList<Article>(0);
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
}
