/*
 * Holds a tag's two image URLs and carries them through a Parcel. WsJsonParserTagAll sets both
 * URLs to empty strings when a tag has no "images" object.
 */
package com.cyvitix.otakucamera.ws.response;

import android.os.Parcel;
import android.os.Parcelable;

public class TagsImage implements Parcelable {
	public String aptr;	// aptr	キー画像のURL	120 * 120
	public String artr;	// artr	ボタン画像のURL	 75 *  75

	public TagsImage() {
	}

	/**
	 * Reads aptr, then artr, matching the order of writeToParcel.
	 */
	public TagsImage(Parcel src) {
		this.aptr 	= src.readString();
		this.artr 	= src.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.aptr);
		dest.writeString(this.artr);
	}

	public static final Parcelable.Creator<TagsImage> CREATOR
		= new Parcelable.Creator<TagsImage>() {
			@Override
			public TagsImage createFromParcel(Parcel source) {
				return new TagsImage(source);
			}

			@Override
			public TagsImage[] newArray(int size) {
				return new TagsImage[size];
			}
	};
}
