/*
 * Holds the article-details reply and carries it through a Parcel: a status, paging strings and a
 * list of WsResponseArticle. It uses the same field layout as the other article-list responses, so
 * the Parcel constructor and writeToParcel follow the same five-strings-then-list order.
 */
package com.cyvitix.otakucamera.ws.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 特定記事に関する情報を取得
 *
 */
public class WsResponseArticleDetails implements Parcelable {
	public String status;
	public String count;
	public String total_count;
	public String page;
	public String more_available;
	public ArrayList<WsResponseArticle> articleList;

	public WsResponseArticleDetails() {
	}

	public WsResponseArticleDetails(Parcel src) {
		this.status         = src.readString();
		this.count          = src.readString();
		this.total_count    = src.readString();
		this.page           = src.readString();
		this.more_available  = src.readString();
		// Creating the list first means readTypedList only appends to it, and the field ends up
		// non-null even if nothing was written into it.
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
		// Must remain after more_available, because the constructor reads the list only after the
		// five strings.
		dest.writeTypedList(this.articleList);
	}

	public static final Parcelable.Creator<WsResponseArticleDetails> CREATOR
		= new Parcelable.Creator<WsResponseArticleDetails>() {
			@Override
			public WsResponseArticleDetails createFromParcel(Parcel source) {
				return new WsResponseArticleDetails(source);
			}

			@Override
			public WsResponseArticleDetails[] newArray(int size) {
				return new WsResponseArticleDetails[size];
			}
	};
}
