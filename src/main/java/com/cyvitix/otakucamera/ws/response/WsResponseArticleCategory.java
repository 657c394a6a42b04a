/*
 * Holds one page of tagged-article results and carries it through a Parcel. The page is a status,
 * four paging values kept as strings, and a list of WsResponseArticle. Each article in the list is
 * written and rebuilt by its own writeToParcel and CREATOR.
 */
package com.cyvitix.otakucamera.ws.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 特定タグに関する記事を取得<br>
 * (カテゴリ別に取得可<すべて、写真、ニュース、コラム、特集など>)
 */
public class WsResponseArticleCategory implements Parcelable {
	public String status;
	public String count;
	public String total_count;
	public String page;
	public String more_available;
	public ArrayList<WsResponseArticle> articleList;

	public WsResponseArticleCategory() {
	}

	public WsResponseArticleCategory(Parcel src) {
		this.status         = src.readString();
		this.count          = src.readString();
		this.total_count    = src.readString();
		this.page           = src.readString();
		this.more_available = src.readString();
		// A new list is made before readTypedList fills it, so articleList is never null after
		// unparceling, even for an empty page.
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
		// The list is written last, after the five strings. The constructor reads in the same
		// order, so a new field must be added at the same position in both methods.
		dest.writeTypedList(this.articleList);
	}

	public static final Parcelable.Creator<WsResponseArticleCategory> CREATOR
		= new Parcelable.Creator<WsResponseArticleCategory>() {
			@Override
			public WsResponseArticleCategory createFromParcel(Parcel source) {
				return new WsResponseArticleCategory(source);
			}

			@Override
			public WsResponseArticleCategory[] newArray(int size) {
				return new WsResponseArticleCategory[size];
			}
	};
}
