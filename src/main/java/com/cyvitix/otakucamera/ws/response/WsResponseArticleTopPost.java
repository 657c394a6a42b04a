/*
 * Carries a paged list result (status, count, total count, page and a more-available flag, all
 * held as strings) plus a list of WsResponseArticle items, and lets Android move it between
 * components as a Parcel. TomWsUtil.responseArticleTopPost gets one from
 * WsJsonParserArticleTopPost. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them.
 */
package com.cyvitix.otakucamera.ws.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class WsResponseArticleTopPost implements Parcelable {
    public String status;
    public String count;
    public String total_count;
    public String page;
    public String more_available;
    //Array of object
    public ArrayList<WsResponseArticle> articleList;

    public WsResponseArticleTopPost() {
    }

    public WsResponseArticleTopPost(Parcel in) {
        this.status = in.readString();
        this.count = in.readString();
        this.total_count = in.readString();
        this.page = in.readString();
        this.more_available=in.readString();
        // readTypedList fills the list it is given, so a new empty list is created before reading.
        articleList = new ArrayList<WsResponseArticle>();
        in.readTypedList(articleList, WsResponseArticle.CREATOR);

    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.status);
        dest.writeString(this.count);
        dest.writeString(this.total_count);
        dest.writeString(this.page);
        dest.writeString(this.more_available);
        dest.writeTypedList(articleList);
    }

    public static final Creator<WsResponseArticleTopPost> CREATOR = new Creator<WsResponseArticleTopPost>() {
        public WsResponseArticleTopPost createFromParcel(Parcel source) {
            return new WsResponseArticleTopPost(source);
        }

        public WsResponseArticleTopPost[] newArray(int size) {
            return new WsResponseArticleTopPost[size];
        }
    };
}
