/*
 * Holds a paged list of tags and makes both levels Parcelable. The outer level has status, count,
 * total count, page and a more-available flag as strings. Each tag is a nested WsResponseTagAllTag
 * with a value, a display name and a TagsImage. TomWsUtil.responseTagAll gets one from
 * WsJsonParserTagAll. The outer writeToParcel writes the tag list with writeTypedList, which calls
 * each tag's own writeToParcel, and the outer Parcel constructor reads the tags back through
 * WsResponseTagAllTag.CREATOR.
 */
package com.cyvitix.otakucamera.ws.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class WsResponseTagAll implements Parcelable {
    public String status;
    public String count;
    public String total_count;
    public String page;
    public String more_available;
    public ArrayList<WsResponseTagAllTag> tagList;

    public WsResponseTagAll() {
    }

    public WsResponseTagAll(Parcel in) {
        this.status = in.readString();
        this.count = in.readString();
        this.total_count = in.readString();
        this.page = in.readString();
        this.more_available = in.readString();
        // readTypedList fills the given list using WsResponseTagAllTag.CREATOR, so an empty list
        // is created first.
        tagList=new ArrayList<WsResponseTagAllTag>();
        in.readTypedList(tagList,WsResponseTagAllTag.CREATOR);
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
        dest.writeTypedList(tagList);
    }

    public static final Parcelable.Creator<WsResponseTagAll> CREATOR = new Parcelable.Creator<WsResponseTagAll>() {
        public WsResponseTagAll createFromParcel(Parcel source) {
            return new WsResponseTagAll(source);
        }

        public WsResponseTagAll[] newArray(int size) {
            return new WsResponseTagAll[size];
        }
    };

    public static class WsResponseTagAllTag implements Parcelable {
        public String valueText;
        public String displayNameText;
        public TagsImage image;

        public WsResponseTagAllTag() {
        }

        public WsResponseTagAllTag(Parcel in) {
            this.valueText = in.readString();
            this.displayNameText = in.readString();
            // The class loader of TagsImage lets readParcelable resolve the class name that
            // writeParcelable stored; a null image written there comes back as null.
            this.image = in.readParcelable(TagsImage.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.valueText);
            dest.writeString(this.displayNameText);
            // writeParcelable records the image's class name before its contents, which is what
            // readParcelable in the constructor relies on.
            dest.writeParcelable(this.image, flags);
        }

        public static final Parcelable.Creator<WsResponseTagAllTag> CREATOR = new Parcelable.Creator<WsResponseTagAllTag>() {
            public WsResponseTagAllTag createFromParcel(Parcel source) {
                return new WsResponseTagAllTag(source);
            }

            public WsResponseTagAllTag[] newArray(int size) {
                return new WsResponseTagAllTag[size];
            }
        };
    }
}
