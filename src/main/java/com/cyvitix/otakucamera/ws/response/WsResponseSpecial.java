/*
 * Holds one article's full detail and flattens it into an Android Parcel: text fields, tags, share
 * URLs, image and video lists, counts, publish time, related articles, related tags and a comments
 * string. Scores and counts are held as strings. The Parcel constructor and writeToParcel are a
 * pair that move the 22 fields in one fixed sequence. Adding or moving a field in one needs the
 * same change in the other, or every later field is read from the wrong position.
 */
package com.cyvitix.otakucamera.ws.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class WsResponseSpecial implements Parcelable {
    public String idText;
    public String titleText;
    public String bodyText;
    public String typeText;
    public String categoryText;
    public ArrayList<String> tags;
    public String scoreText;
    public String pageViewsText;
    public String likesCountText;
    public String commentsCountText;
    public String urlText;
    public String urlEmailText;
    public String urlFacebookText;
    public String urlTwitterText;
    public ArrayList<ArticlesImage> images;
    public ArrayList<Video> videos;
    public String videoCountText;
    public String photoCountText;
    public String publishedTimeText;
    public ArrayList<RelatedArticle> relatedArticles;
    public ArrayList<RelatedTag> relatedTags;
    /**
     * Comments travel as one string rather than a typed list, so they are written and read with
     * writeString like the scalar fields.
     */
    public String jsonComments;

    public WsResponseSpecial() {
    }

    public WsResponseSpecial(Parcel in) {
        this.idText = in.readString();
        this.titleText = in.readString();
        this.bodyText = in.readString();
        this.typeText = in.readString();

        this.categoryText = in.readString();

        // createStringArrayList pairs with writeStringList in writeToParcel and builds the list
        // itself, unlike the typed lists below, which need a list created beforehand.
        tags = in.createStringArrayList();

        this.scoreText = in.readString();
        this.pageViewsText = in.readString();
        this.likesCountText = in.readString();
        this.commentsCountText = in.readString();
        this.urlText = in.readString();
        this.urlEmailText = in.readString();
        this.urlFacebookText = in.readString();
        this.urlTwitterText = in.readString();
        // Each typed list needs its element type's CREATOR to rebuild the items, and is created
        // empty first because readTypedList only fills it.
        images = new ArrayList<ArticlesImage>();
        in.readTypedList(images, ArticlesImage.CREATOR);
        videos = new ArrayList<Video>();
        in.readTypedList(videos, Video.CREATOR);
        this.videoCountText = in.readString();
        this.photoCountText = in.readString();
        this.publishedTimeText = in.readString();
        relatedArticles = new ArrayList<RelatedArticle>();
        in.readTypedList(relatedArticles, RelatedArticle.CREATOR);
        relatedTags = new ArrayList<RelatedTag>();
        in.readTypedList(relatedTags, RelatedTag.CREATOR);
        this.jsonComments = in.readString();
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the exact sequence the Parcel constructor reads: five strings, the tag list, eight
     * strings, two typed lists, three strings, two typed lists, then the comments string.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(idText);
        dest.writeString(titleText);
        dest.writeString(bodyText);
        dest.writeString(typeText);
        dest.writeString(categoryText);
        dest.writeStringList(tags);
        dest.writeString(scoreText);
        dest.writeString(pageViewsText);
        dest.writeString(likesCountText);
        dest.writeString(commentsCountText);
        dest.writeString(urlText);
        dest.writeString(urlEmailText);
        dest.writeString(urlFacebookText);
        dest.writeString(urlTwitterText);
        dest.writeTypedList(images);
        dest.writeTypedList(videos);
        dest.writeString(videoCountText);
        dest.writeString(photoCountText);
        dest.writeString(publishedTimeText);
        dest.writeTypedList(relatedArticles);
        dest.writeTypedList(relatedTags);
        dest.writeString(jsonComments);
    }

    /**
     * Android uses this CREATOR to rebuild instances from a Parcel and to allocate typed arrays of
     * them.
     */
    public static final Creator<WsResponseSpecial> CREATOR = new Creator<WsResponseSpecial>() {
        public WsResponseSpecial createFromParcel(Parcel source) {
            return new WsResponseSpecial(source);
        }

        public WsResponseSpecial[] newArray(int size) {
            return new WsResponseSpecial[size];
        }
    };
}
