/*
 * Parcelable record of one video entry, with five strings written and read in the same fixed order
 * so it can pass between screens.
 */
package com.cyvitix.otakucamera.ws.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 動画
 */
public class Video implements Parcelable {
	public String type;
	public String link;
	public String description;
	public String id;
	public String avtr;					//	サムネイル画像

	public Video() {
	}

	/**
	 * The order here must mirror writeToParcel: type, link, description, id, avtr.
	 */
	public Video(Parcel src) {
		this.type			= src.readString();
		this.link			= src.readString();
		this.description	= src.readString();
		this.id				= src.readString();
		this.avtr			= src.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.type);
		dest.writeString(this.link);
		dest.writeString(this.description);
		dest.writeString(this.id);
		dest.writeString(this.avtr);
	}

	/**
	 * Found by name when unparcelling, and also used for arrays of Video.
	 */
	public static final Parcelable.Creator<Video> CREATOR
		= new Parcelable.Creator<Video>() {
			@Override
			public Video createFromParcel(Parcel source) {
				return new Video(source);
			}

			@Override
			public Video[] newArray(int size) {
				return new Video[size];
			}
	};
}
