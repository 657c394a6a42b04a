/*
 * Holds one related-article entry as strings: id, title, category, converted image URL and publish
 * time. It moves through a Parcel, and the read order in the Parcel constructor mirrors the write
 * order in writeToParcel.
 */
package com.cyvitix.otakucamera.ws.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 関連記事
 */
public class RelatedArticle implements Parcelable {
	public String id;					//	ユニークなID
	public String title;				//	タイトル
	public String category;				//	カテゴリ名
	public String arpr;					//	おたくカメラ変換後のURL
	public String published_time;		//	発表された時間

	public RelatedArticle() {
	}

	/**
	 * Adding a field needs a read here and a write in writeToParcel at the same position;
	 * otherwise every later field shifts into the wrong slot.
	 */
	public RelatedArticle(Parcel src) {
		this.id				= src.readString();
		this.title			= src.readString();
		this.category 		= src.readString();
		this.arpr 			= src.readString();
		this.published_time	= src.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.title);
		dest.writeString(this.category);
		dest.writeString(this.arpr);
		dest.writeString(this.published_time);
	}

	public static final Parcelable.Creator<RelatedArticle> CREATOR
		= new Parcelable.Creator<RelatedArticle>() {
			@Override
			public RelatedArticle createFromParcel(Parcel source) {
				return new RelatedArticle(source);
			}

			@Override
			public RelatedArticle[] newArray(int size) {
				return new RelatedArticle[size];
			}
	};
}
