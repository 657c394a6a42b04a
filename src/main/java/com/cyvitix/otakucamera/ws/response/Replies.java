/*
 * Parcelable record of one reply, carried between screens as seven strings in a fixed order. Any
 * field may be null, since Parcel writes and reads null strings as null.
 */
package com.cyvitix.otakucamera.ws.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * コメントへの返信 (fields as in Comments, without replies of its own)
 */
public class Replies implements Parcelable {
	public String commentId;
	public String commentDescription;
	public String score;
	public String q;
	public String name;
	public String create_time;
	public String update_time;

	public Replies() {
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them. Adding, removing or
	 * reordering a field must change both places, or every later value shifts into the wrong
	 * field.
	 */
	public Replies(Parcel src) {
		this.commentId			= src.readString();
		this.commentDescription	= src.readString();
		this.score		= src.readString();
		this.q			= src.readString();
		this.name		= src.readString();
		this.create_time= src.readString();
		this.update_time= src.readString();
	}

	@Override
	public int describeContents() {
		// No file descriptors are flattened, so no special content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.commentId);
		dest.writeString(this.commentDescription);
		dest.writeString(this.score);
		dest.writeString(this.q);
		dest.writeString(this.name);
		dest.writeString(this.create_time);
		dest.writeString(this.update_time);
	}

	/**
	 * The platform looks this field up by name to rebuild single instances and arrays, so it has
	 * to stay public, static and named CREATOR.
	 */
	public static final Parcelable.Creator<Replies> CREATOR
		= new Parcelable.Creator<Replies>() {
			@Override
			public Replies createFromParcel(Parcel source) {
				return new Replies(source);
			}

			@Override
			public Replies[] newArray(int size) {
				return new Replies[size];
			}
	};
}
