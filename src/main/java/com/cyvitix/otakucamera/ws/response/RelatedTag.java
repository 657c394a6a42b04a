/*
 * Holds a related tag's key, display name and thumbnail URL as strings and carries them through a
 * Parcel. Each read in the Parcel constructor matches a write in writeToParcel, one for one.
 */
package com.cyvitix.otakucamera.ws.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 関連タグ
 */
public class RelatedTag implements Parcelable {
	public String key;					//	タグのキー
	public String display_name;			//	表示名
	public String artr;					//	サムネイル画像

	public RelatedTag() {
	}

	public RelatedTag(Parcel src) {
		this.key			= src.readString();
		this.display_name	= src.readString();
		this.artr			= src.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.key);
		dest.writeString(this.display_name);
		dest.writeString(this.artr);
	}

	/**
	 * CREATOR rebuilds a tag from a Parcel and sizes the arrays that Android needs when it
	 * unparcels tag arrays.
	 */
	public static final Parcelable.Creator<RelatedTag> CREATOR
		= new Parcelable.Creator<RelatedTag>() {
			@Override
			public RelatedTag createFromParcel(Parcel source) {
				return new RelatedTag(source);
			}

			@Override
			public RelatedTag[] newArray(int size) {
				return new RelatedTag[size];
			}
	};
}
