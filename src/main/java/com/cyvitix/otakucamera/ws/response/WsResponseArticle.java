package com.cyvitix.otakucamera.ws.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 記事1つ分<br>
 *<br>
 * 現在の対応パラメータ<br>
 *<br>
 * articles / id	記事のユニークなID	文字列<br>
 * articles / title	タイトル	文字列<br>
 * articles / body	本文	文字列<br>
 * articles / type	記事のタイプ(photo, news,　など)	文字列<br>
 * articles / category	カテゴリ名<br>
 * articles / score	<br>
 * articles / page_views	<br>
 * articles / likes_count	<br>
 * articles / comments_count	<br>
 * articles / url	URL<br>
 * articles / commments	コメントたち<br>
 * articles / video_count	動画の数<br>
 * articles / photo_count	写真の数<br>
 * articles / published_time	<br>
 * articles / tags	関連タグのリスト	[<br>
 *<br>
 * articles / images	<br>
 * articles / images / air	画像のURL<br>
 * articles / images / asr	サムネイル画像のURL	100<br>
 * articles / images / adr	画像のURL_縮小サイズ	480<br>
 * articles / images / atr	画像のURL_縮小サイズ	960<br>
 * articles / images / arpr	画像のURL_縦900横650<br>
 * articles / images / agr	画像のURL_横800<br>
 * articles / image_count	画像の数(大画像とサムネイルの合計）<br>
 *<br>
 * articles / videos	<br>
 * articles / videos / v3	320x240サイズの動画URL	<br>
 * articles / videos / vp	ストリーミング用の映像URL<br>
 * articles / videos / vpr	ストリーミング用再生URL_縦900横650<br>
 * articles / videos / vpi	縦320横240再生用プレイヤーページのURL	<br>
 * articles / videos / vpir	縦900横650再生用プレイヤーページのURL	<br>
 */
public class WsResponseArticle implements Parcelable {
	public String photoCountText;				//	写真数
	public String idText;						//	ユニークなID
	public String titleText;					//	タイトル
	public String bodyText;						//	記事本文
	public String typeText;						//	記事の種類	(news, photo, など。)
	public String categoryText;					//	カテゴリ名
	public ArrayList<String> tags;				//	タグ
	public String scoreText;					//	スコア
	public String pageViewsText;				//	ページ閲覧数
	public String likesCountText;				//	いいね数
	public String commentsCountText;			//	コメント数
	public String urlText;						//	URL
	public String urlEmailText;					//	URL
	public String urlFacebookText;				//	URL
	public String urlTwitterText;				//	URL
	public ArrayList<ArticlesImage> images;
	public ArrayList<Video> videos;
	public String videoCountText;				//	動画数
	public String publishedTimeText;			//	投稿時間
	public ArrayList<RelatedArticle> relatedArticles;
	public ArrayList<RelatedTag> relatedTags;
	/**
	 * Comments travel as one string, not as a typed list.
	 */
	public String jsonComments;

	public WsResponseArticle() {
	}

	/**
	 * Fields are read in exactly the order writeToParcel writes them. Any added field needs the
	 * same position in both methods, or every later value shifts.
	 */
	public WsResponseArticle(Parcel src) {
		this.idText           	= src.readString();
		this.titleText        	= src.readString();
		this.bodyText			= src.readString();
		this.typeText			= src.readString();
		this.categoryText		= src.readString();
		// createStringArrayList returns null when a null list was written. So tags may be null
		// after unparceling, while the typed lists below are always non-null.
		this.tags 				= src.createStringArrayList();
		this.scoreText			= src.readString();
		this.pageViewsText		= src.readString();
		this.likesCountText		= src.readString();
		this.commentsCountText	= src.readString();
		this.urlText			= src.readString();
		this.urlEmailText		= src.readString();
		this.urlFacebookText	= src.readString();
		this.urlTwitterText		= src.readString();
		// readTypedList fills the list it is given, so each typed list is created just before it
		// is read.
		this.images = new ArrayList<ArticlesImage>();
		src.readTypedList(this.images, ArticlesImage.CREATOR);
		this.videos = new ArrayList<Video>();
		src.readTypedList(this.videos, Video.CREATOR);
		this.videoCountText		= src.readString();
		this.photoCountText		= src.readString();
		this.publishedTimeText	= src.readString();
		this.relatedArticles = new ArrayList<RelatedArticle>();
		src.readTypedList(this.relatedArticles, RelatedArticle.CREATOR);
		this.relatedTags = new ArrayList<RelatedTag>();
		src.readTypedList(this.relatedTags, RelatedTag.CREATOR);
		this.jsonComments		= src.readString();
	}

	@Override
	public int describeContents() {
		// No file descriptors are carried.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.idText);
		dest.writeString(this.titleText);
		dest.writeString(this.bodyText);
		dest.writeString(this.typeText);
		dest.writeString(this.categoryText);
		// writeStringList accepts null, and the reader turns that back into null.
		dest.writeStringList(this.tags);
		dest.writeString(this.scoreText);
		dest.writeString(this.pageViewsText);
		dest.writeString(this.likesCountText);
		dest.writeString(this.commentsCountText);
		dest.writeString(this.urlText);
		dest.writeString(this.urlEmailText);
		dest.writeString(this.urlFacebookText);
		dest.writeString(this.urlTwitterText);
		// Each element is written by its own class's writeToParcel. Changing those classes changes
		// this layout too.
		dest.writeTypedList(this.images);
		dest.writeTypedList(this.videos);
		dest.writeString(this.videoCountText);
		dest.writeString(this.photoCountText);
		dest.writeString(this.publishedTimeText);
		dest.writeTypedList(this.relatedArticles);
		dest.writeTypedList(this.relatedTags);
		dest.writeString(this.jsonComments);
	}

	public static final Parcelable.Creator<WsResponseArticle> CREATOR
		= new Parcelable.Creator<WsResponseArticle>() {
			@Override
			public WsResponseArticle createFromParcel(Parcel source) {
				return new WsResponseArticle(source);
			}

			@Override
			public WsResponseArticle[] newArray(int size) {
				return new WsResponseArticle[size];
			}
	};
}
