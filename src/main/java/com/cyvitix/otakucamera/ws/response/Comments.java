/*
 * Holds one comment and its replies and lets Android move them through a Parcel. The Parcel
 * constructor must consume values in the order that writeToParcel produces them. The replies list
 * sits between the raw reply JSON text and score, so both methods must keep it at that position.
 */
package com.cyvitix.otakucamera.ws.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Comments implements Parcelable {
	public String commentId;
	public String commentDescription;

	/**
	 * The replies exist both as raw JSON text and as parsed Replies objects, and both are
	 * parceled.
	 */
	public String jsonReplies;
	public ArrayList<Replies> replies;

	public String score;
	public String userId;
	public String q;
	public String name;

	public String create_time;
	public String update_time;

	public Comments() {
	}

	public Comments(Parcel src) {
		this.commentId			= src.readString();
		this.commentDescription	= src.readString();

		this.jsonReplies 		= src.readString();
		// A fresh list is created before readTypedList fills it, so replies is a list, not null,
		// after unparceling.
		this.replies = new ArrayList<Replies>();
		src.readTypedList(this.replies, Replies.CREATOR);

		this.score		= src.readString();
		this.userId		= src.readString();
		this.q			= src.readString();
		this.name		= src.readString();
		this.create_time= src.readString();
		this.update_time= src.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.commentId);
		dest.writeString(this.commentDescription);

		dest.writeString(this.jsonReplies);
		// writeTypedList calls each Replies element's own writeToParcel, so Replies must stay
		// Parcelable with a CREATOR that matches its writes.
		dest.writeTypedList(this.replies);

		dest.writeString(this.score);
		dest.writeString(this.userId);
		dest.writeString(this.q);
		dest.writeString(this.name);
		dest.writeString(this.create_time);
		dest.writeString(this.update_time);
	}

	public static final Parcelable.Creator<Comments> CREATOR
		= new Parcelable.Creator<Comments>() {
			@Override
			public Comments createFromParcel(Parcel source) {
				return new Comments(source);
			}

			@Override
			public Comments[] newArray(int size) {
				return new Comments[size];
			}
	};
}
