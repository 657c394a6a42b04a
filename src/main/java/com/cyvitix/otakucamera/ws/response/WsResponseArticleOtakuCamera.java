/*
 * Holds the reply that WsJsonParserArticleOtakuCamera.parse builds, and carries it through a
 * Parcel. It contains a status, paging values as strings and a list of WsResponseArticle. The
 * Parcel constructor reads the five strings and then the list in the order writeToParcel writes
 * them.
 */
package com.cyvitix.otakucamera.ws.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 最新のおたくカメラを取得（JPEGを含む）
 */
public class WsResponseArticleOtakuCamera implements Parcelable {
	public String status;
	public String count;
	public String total_count;
	public String page;
	public String more_available;
	/**
	 * After parse, this is null when the status is "ng", empty when total_count is zero or below,
	 * and otherwise filled by parseArticle.
	 */
	public ArrayList<WsResponseArticle> articleList;

	public WsResponseArticleOtakuCamera() {
	}

	public WsResponseArticleOtakuCamera(Parcel src) {
		this.status         = src.readString();
		this.count          = src.readString();
		this.total_count    = src.readString();
		this.page           = src.readString();
		this.more_available = src.readString();
		// The list is created here before being filled, so even a reply parsed with "ng" status
		// comes back from a Parcel with a list rather than null.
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
		dest.writeTypedList(this.articleList);
	}

	public static final Parcelable.Creator<WsResponseArticleOtakuCamera> CREATOR
		= new Parcelable.Creator<WsResponseArticleOtakuCamera>() {
			@Override
			public WsResponseArticleOtakuCamera createFromParcel(Parcel source) {
				return new WsResponseArticleOtakuCamera(source);
			}

			@Override
			public WsResponseArticleOtakuCamera[] newArray(int size) {
				return new WsResponseArticleOtakuCamera[size];
			}
	};
}
