/*
 * Holds one page of latest articles, which the request can filter by category, and carries it
 * through a Parcel. The page is a status, paging values as strings, and a list of
 * WsResponseArticle. Reads in the Parcel constructor line up one for one with writes in
 * writeToParcel.
 */
package com.cyvitix.otakucamera.ws.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 最新の記事を取得<br>
 * (カテゴリ別に取得可<すべて、写真、ニュース、コラム、特集など>)
 */
public class WsResponseArticleLatestCategory implements Parcelable {
	public String status;
	public String count;
	public String total_count;
	public String page;
	public String more_available;
	public ArrayList<WsResponseArticle> articleList;

	public WsResponseArticleLatestCategory() {
	}

	public WsResponseArticleLatestCategory(Parcel src) {
		this.status         = src.readString();
		this.count          = src.readString();
		this.total_count    = src.readString();
		this.page           = src.readString();
		this.more_available = src.readString();
		// readTypedList fills this newly created list using WsResponseArticle.CREATOR, so
		// articleList is always a list after unparceling.
		this.articleList 	= new ArrayList<WsResponseArticle>();
		src.readTypedList(this.articleList, WsResponseArticle.CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.status);
		dest.writeString(this.count);
		dest.writeString(this.total_count);
		dest.writeString(this.page);
		dest.writeString(this.more_available);
		// Each article is written by its own writeToParcel; an article that adds fields must
		// update its own read and write order, not this class.
		dest.writeTypedList(this.articleList);
	}

	public static final Parcelable.Creator<WsResponseArticleLatestCategory> CREATOR
		= new Parcelable.Creator<WsResponseArticleLatestCategory>() {
			@Override
			public WsResponseArticleLatestCategory createFromParcel(Parcel source) {
				return new WsResponseArticleLatestCategory(source);
			}

			@Override
			public WsResponseArticleLatestCategory[] newArray(int size) {
				return new WsResponseArticleLatestCategory[size];
			}
	};
}
