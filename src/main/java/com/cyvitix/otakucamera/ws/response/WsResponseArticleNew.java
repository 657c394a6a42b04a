/*
 * Holds one page of newest photos together with a second list of WsResponseSpecial entries, and
 * carries both through a Parcel. The five status and paging strings come first, then the article
 * list, then the special list. The Parcel constructor reads them back in that same order.
 */
package com.cyvitix.otakucamera.ws.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 最新の写真を取得
 *
 */
public class WsResponseArticleNew implements Parcelable {
	public String status;
	public String count;
	public String total_count;
	public String page;
	public String more_available;
	public ArrayList<WsResponseArticle> articleList;
	public ArrayList<WsResponseSpecial> specialList;

	public WsResponseArticleNew() {
	}

	public WsResponseArticleNew(Parcel src) {
		this.status         = src.readString();
		this.count          = src.readString();
		this.total_count    = src.readString();
		this.page           = src.readString();
		this.more_available = src.readString();
		this.articleList 	= new ArrayList<WsResponseArticle>();
		src.readTypedList(this.articleList, WsResponseArticle.CREATOR);
		// The special list must be read after the article list, because that is where
		// writeToParcel puts it. Both lists are freshly created, so neither is null after
		// unparceling.
		this.specialList = new ArrayList<WsResponseSpecial>();
		src.readTypedList(this.specialList, WsResponseSpecial.CREATOR);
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
		dest.writeTypedList(this.articleList);
		// Swapping this write with the article list, without changing the constructor too, would
		// make each list be rebuilt with the wrong CREATOR.
		dest.writeTypedList(this.specialList);
	}

	public static final Parcelable.Creator<WsResponseArticleNew> CREATOR
		= new Parcelable.Creator<WsResponseArticleNew>() {
			@Override
			public WsResponseArticleNew createFromParcel(Parcel source) {
				return new WsResponseArticleNew(source);
			}

			@Override
			public WsResponseArticleNew[] newArray(int size) {
				return new WsResponseArticleNew[size];
			}
	};
}
