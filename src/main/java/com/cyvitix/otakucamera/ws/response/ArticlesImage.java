/*
 * Holds the six image URLs of one article as strings and lets Android carry them in a Parcel. The
 * Parcel constructor reads the strings back in exactly the order that writeToParcel writes them.
 */
package com.cyvitix.otakucamera.ws.response;

import android.os.Parcel;
import android.os.Parcelable;

public class ArticlesImage implements Parcelable {
	public String asr;	// asr	サムネイル画像のURL_ 100x100
	public String air;	// air	画像のURL
	public String adr;	// adr	画像のURL_中サイズ_480x480
	public String atr;	// atr	画像のURL_最大サイズ_960x960
	public String arpr;	// arpr	画像のURL_縦900横650
	public String agr;	// agr	画像のURL_横800

	public ArticlesImage() {
	}

	/**
	 * Called by CREATOR. A field that was null when written comes back null, since Parcel's
	 * writeString and readString carry null.
	 */
	public ArticlesImage(Parcel src) {
		this.asr 	= src.readString();
		this.air 	= src.readString();
		this.adr 	= src.readString();
		this.atr 	= src.readString();
		this.arpr	= src.readString();
		this.agr 	= src.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.asr);
		dest.writeString(this.air);
		dest.writeString(this.adr);
		dest.writeString(this.atr);
		dest.writeString(this.arpr);
		dest.writeString(this.agr);
	}

	/**
	 * Android looks up this static CREATOR field by name to rebuild single instances and arrays
	 * from a Parcel.
	 */
	public static final Parcelable.Creator<ArticlesImage> CREATOR
		= new Parcelable.Creator<ArticlesImage>() {
			@Override
			public ArticlesImage createFromParcel(Parcel source) {
				return new ArticlesImage(source);
			}

			@Override
			public ArticlesImage[] newArray(int size) {
				return new ArticlesImage[size];
			}
	};
}
