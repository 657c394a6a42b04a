/*
 * Turns JSON from the web service into response objects. parseArticle and parseSpecial each walk a
 * top-level array and fill one object per element. They hand nested photos, videos, related
 * articles and related tags to the smaller parse methods below. Scalar strings go through
 * getString, which gives "" for keys that are absent or JSON null, and each optional block is
 * gated by isExist. The nested interfaces hold the JSON key names, and a required value of the
 * wrong shape surfaces as JSONException.
 */
package com.cyvitix.otakucamera.ws.parser;

import com.cyvitix.otakucamera.util.StringUtil;
import com.cyvitix.otakucamera.ws.response.ArticlesImage;
import com.cyvitix.otakucamera.ws.response.RelatedArticle;
import com.cyvitix.otakucamera.ws.response.RelatedTag;
import com.cyvitix.otakucamera.ws.response.TagsImage;
import com.cyvitix.otakucamera.ws.response.Video;
import com.cyvitix.otakucamera.ws.response.WsResponseArticle;
import com.cyvitix.otakucamera.ws.response.WsResponseSpecial;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract only to group static helpers; it has no instance fields, so subclasses call these
 * methods statically and share no state through them.
 */
public abstract class AbstractWsJsonParser {

	/**
	 * Requires resultsJsonObject to hold an "articles" array; getJSONArray throws JSONException
	 * when it is absent or not an array, and getJSONObject does the same for any element that is
	 * not an object, aborting the whole list. Output order follows input order, and an empty array
	 * yields an empty list.
	 */
	public static ArrayList<WsResponseArticle> parseArticle(JSONObject resultsJsonObject) throws JSONException {
		JSONArray articlesJsonArray = resultsJsonObject.getJSONArray(Root.ARTICLES);
		int numArticles = articlesJsonArray.length();
		ArrayList<WsResponseArticle> articlesList = new ArrayList<WsResponseArticle>(numArticles);
		for (int i = 0; i < numArticles; i++) {
			WsResponseArticle articles = new WsResponseArticle();
			JSONObject articlesJsonObject = articlesJsonArray.getJSONObject(i);
			// These sixteen scalar reads each store a string, "" when the key is absent or null,
			// so these fields are never left unassigned by this loop.
			articles.idText = getString(articlesJsonObject, Articles.ID);
			articles.titleText = getString(articlesJsonObject, Articles.TITLE);
			articles.bodyText = getString(articlesJsonObject, Articles.BODY);
			articles.typeText = getString(articlesJsonObject, Articles.TYPE);
			articles.categoryText = getString(articlesJsonObject, Articles.CATEGORY);
			articles.scoreText = getString(articlesJsonObject, Articles.SCORE);
			articles.pageViewsText = getString(articlesJsonObject, Articles.PAGE_VIEWS);
			articles.likesCountText = getString(articlesJsonObject, Articles.LIKES_COUNT);
			articles.commentsCountText = getString(articlesJsonObject, Articles.COMMENTS_COUNT);
			articles.urlText = getString(articlesJsonObject, Articles.URL);
			articles.urlEmailText = getString(articlesJsonObject, Articles.URL_FOR_ANDROID_EMAIL);
			articles.urlFacebookText = getString(articlesJsonObject, Articles.URL_FOR_ANDROID_FACEBOOK);
			articles.urlTwitterText = getString(articlesJsonObject, Articles.URL_FOR_ANDROID_TWITTER);
			articles.photoCountText = getString(articlesJsonObject, Articles.PHOTO_COUNT);
			articles.videoCountText = getString(articlesJsonObject, Articles.VIDEO_COUNT);
			articles.publishedTimeText = getString(articlesJsonObject, Articles.PUBLISHED_TIME);

			// Optional arrays are checked first; when a key is missing or null, the matching list
			// field is not assigned at all and keeps whatever the new object starts with, unlike
			// the scalar strings above.
			if (isExist(articlesJsonObject, Articles.TAGS)) {
				JSONArray tagsJsonArray = articlesJsonObject.getJSONArray(Articles.TAGS);
				int numTags = tagsJsonArray.length();
				ArrayList<String> tagsList = new ArrayList<String>(numTags);
				for (int j = 0; j < numTags; j++) {
					tagsList.add(tagsJsonArray.getString(j));
				}
				articles.tags = tagsList;
			}

			if (isExist(articlesJsonObject, Articles.PHOTOS)) {
				JSONArray photosJsonArray = articlesJsonObject.getJSONArray(Articles.PHOTOS);
				int numPhotos = photosJsonArray.length();
				ArrayList<ArticlesImage> imageList = new ArrayList<ArticlesImage>(numPhotos);
				for (int j = 0; j < numPhotos; j++) {
					JSONObject photosJsonObject = photosJsonArray.getJSONObject(j);
					// Photos without a non-null "images" object are dropped, so the list can be
					// shorter than the array: for photos [{images:{...}}, {}, {images:{...}}] the
					// result has two entries.
					if (isExist(photosJsonObject, Articles.IMAGES)) {
						imageList.add(parseArticlesImage(photosJsonObject.getJSONObject(Articles.IMAGES)));
					}
				}
				articles.images = imageList;
			}

			if (isExist(articlesJsonObject, Articles.VIDEOS)) {
				JSONArray videosJsonArray = articlesJsonObject.getJSONArray(Articles.VIDEOS);
				int numVideos = videosJsonArray.length();
				ArrayList<Video> videoList = new ArrayList<Video>(numVideos);
				for (int j = 0; j < numVideos; j++) {
					JSONObject videosJsonObject = videosJsonArray.getJSONObject(j);
					// A video is kept only if it carries "images", because parseVideo reads that
					// object without checking and would otherwise throw JSONException.
					if (isExist(videosJsonObject, Videos.IMAGES)) {
						videoList.add(parseVideo(videosJsonObject));
					}
				}
				articles.videos = videoList;
			}

			if (isExist(articlesJsonObject, Articles.RELATED_ARTICLES)) {
				JSONArray relatedArticlesJsonArray = articlesJsonObject.getJSONArray(Articles.RELATED_ARTICLES);
				int numRelatedArticles = relatedArticlesJsonArray.length();
				ArrayList<RelatedArticle> relatedArticleList = new ArrayList<RelatedArticle>(numRelatedArticles);
				for (int j = 0; j < numRelatedArticles; j++) {
					// Unlike photos and videos, every related-article element is parsed with no
					// filter; a non-object element makes getJSONObject throw.
					relatedArticleList.add(parseRelatedArticle(relatedArticlesJsonArray.getJSONObject(j)));
				}
				articles.relatedArticles = relatedArticleList;
			}

			if (isExist(articlesJsonObject, Articles.RELATED_TAGS)) {
				JSONArray relatedTagsJsonArray = articlesJsonObject.getJSONArray(Articles.RELATED_TAGS);
				int numRelatedTags = relatedTagsJsonArray.length();
				ArrayList<RelatedTag> relatedTagList = new ArrayList<RelatedTag>(numRelatedTags);
				for (int j = 0; j < numRelatedTags; j++) {
					relatedTagList.add(parseRelatedTag(relatedTagsJsonArray.getJSONObject(j)));
				}
				articles.relatedTags = relatedTagList;
			}

			if (isExist(articlesJsonObject, Articles.COMMENTS)) {
				// Comments are not parsed here; the array is serialized back to JSON text and kept
				// as a string in jsonComments.
				articles.jsonComments = articlesJsonObject.getJSONArray(Articles.COMMENTS).toString();
			}

			articlesList.add(articles);
		}

		return articlesList;
	}



	/**
	 * Same walk as parseArticle, but over the required "specials" array using the Special key
	 * names; apart from the class filled, the only difference in behaviour is the photo filter
	 * below.
	 */
	public static ArrayList<WsResponseSpecial> parseSpecial(JSONObject resultsJsonObject) throws JSONException {
		JSONArray specialsJsonArray = resultsJsonObject.getJSONArray(Root.SPECIALS);
		int numSpecials = specialsJsonArray.length();
		ArrayList<WsResponseSpecial> specialsList = new ArrayList<WsResponseSpecial>(numSpecials);
		for (int i = 0; i < numSpecials; i++) {
			WsResponseSpecial specials = new WsResponseSpecial();
			JSONObject specialsJsonObject = specialsJsonArray.getJSONObject(i);
			specials.idText = getString(specialsJsonObject, Special.ID);
			specials.titleText = getString(specialsJsonObject, Special.TITLE);
			specials.bodyText = getString(specialsJsonObject, Special.BODY);
			specials.typeText = getString(specialsJsonObject, Special.TYPE);
			specials.categoryText = getString(specialsJsonObject, Special.CATEGORY);
			specials.scoreText = getString(specialsJsonObject, Special.SCORE);
			specials.pageViewsText = getString(specialsJsonObject, Special.PAGE_VIEWS);
			specials.likesCountText = getString(specialsJsonObject, Special.LIKES_COUNT);
			specials.commentsCountText = getString(specialsJsonObject, Special.COMMENTS_COUNT);
			specials.urlText = getString(specialsJsonObject, Special.URL);
			specials.urlEmailText = getString(specialsJsonObject, Special.URL_FOR_ANDROID_EMAIL);
			specials.urlFacebookText = getString(specialsJsonObject, Special.URL_FOR_ANDROID_FACEBOOK);
			specials.urlTwitterText = getString(specialsJsonObject, Special.URL_FOR_ANDROID_TWITTER);
			specials.photoCountText = getString(specialsJsonObject, Special.PHOTO_COUNT);
			specials.videoCountText = getString(specialsJsonObject, Special.VIDEO_COUNT);
			specials.publishedTimeText = getString(specialsJsonObject, Special.PUBLISHED_TIME);

			if (isExist(specialsJsonObject, Special.TAGS)) {
				JSONArray tagsJsonArray = specialsJsonObject.getJSONArray(Special.TAGS);
				int numTags = tagsJsonArray.length();
				ArrayList<String> tagsList = new ArrayList<String>(numTags);
				for (int j = 0; j < numTags; j++) {
					tagsList.add(tagsJsonArray.getString(j));
				}
				specials.tags = tagsList;
			}

			if (isExist(specialsJsonObject, Special.PHOTOS)) {
				JSONArray photosJsonArray = specialsJsonObject.getJSONArray(Special.PHOTOS);
				int numPhotos = photosJsonArray.length();
				ArrayList<ArticlesImage> imageList = new ArrayList<ArticlesImage>(numPhotos);
				for (int j = 0; j < numPhotos; j++) {
					JSONObject photosJsonObject = photosJsonArray.getJSONObject(j);
					// special image 2枚目は追加しない
					if (isExist(photosJsonObject, Special.IMAGES) && j != 1) {
						imageList.add(parseArticlesImage(photosJsonObject.getJSONObject(Special.IMAGES)));
					}
				}
				specials.images = imageList;
			}

			if (isExist(specialsJsonObject, Special.VIDEOS)) {
				JSONArray videosJsonArray = specialsJsonObject.getJSONArray(Special.VIDEOS);
				int numVideos = videosJsonArray.length();
				ArrayList<Video> videoList = new ArrayList<Video>(numVideos);
				for (int j = 0; j < numVideos; j++) {
					JSONObject videosJsonObject = videosJsonArray.getJSONObject(j);
					if (isExist(videosJsonObject, Videos.IMAGES)) {
						videoList.add(parseVideo(videosJsonObject));
					}
				}
				specials.videos = videoList;
			}

			if (isExist(specialsJsonObject, Special.RELATED_ARTICLES)) {
				JSONArray relatedArticlesJsonArray = specialsJsonObject.getJSONArray(Special.RELATED_ARTICLES);
				int numRelatedArticles = relatedArticlesJsonArray.length();
				ArrayList<RelatedArticle> relatedArticleList = new ArrayList<RelatedArticle>(numRelatedArticles);
				for (int j = 0; j < numRelatedArticles; j++) {
					relatedArticleList.add(parseRelatedArticle(relatedArticlesJsonArray.getJSONObject(j)));
				}
				specials.relatedArticles = relatedArticleList;
			}

			if (isExist(specialsJsonObject, Special.RELATED_TAGS)) {
				JSONArray relatedTagsJsonArray = specialsJsonObject.getJSONArray(Special.RELATED_TAGS);
				int numRelatedTags = relatedTagsJsonArray.length();
				ArrayList<RelatedTag> relatedTagList = new ArrayList<RelatedTag>(numRelatedTags);
				for (int j = 0; j < numRelatedTags; j++) {
					relatedTagList.add(parseRelatedTag(relatedTagsJsonArray.getJSONObject(j)));
				}
				specials.relatedTags = relatedTagList;
			}

			if (isExist(specialsJsonObject, Special.COMMENTS)) {
				specials.jsonComments = specialsJsonObject.getJSONArray(Special.COMMENTS).toString();
			}

			specialsList.add(specials);
		}

		return specialsList;
	}



	/**
	 * Reads up to six image variants, each expected as a nested object whose "source" string
	 * becomes the field. A variant that is absent or null leaves its field unassigned, one present
	 * as a non-object makes getJSONObject throw, and a nested object without "source" gives "".
	 */
	public static ArticlesImage parseArticlesImage(JSONObject jsonObj) throws JSONException {
		ArticlesImage image = new ArticlesImage();
		if (isExist(jsonObj, Images.ASR)) {
			image.asr = getString(jsonObj.getJSONObject(Images.ASR), Images.SOURCE);
		}
		if (isExist(jsonObj, Images.AIR)) {
			image.air = getString(jsonObj.getJSONObject(Images.AIR), Images.SOURCE);
		}
		if (isExist(jsonObj, Images.ADR)) {
			image.adr = getString(jsonObj.getJSONObject(Images.ADR), Images.SOURCE);
		}
		if (isExist(jsonObj, Images.ATR)) {
			image.atr = getString(jsonObj.getJSONObject(Images.ATR), Images.SOURCE);
		}
		if (isExist(jsonObj, Images.ARPR)) {
			image.arpr = getString(jsonObj.getJSONObject(Images.ARPR), Images.SOURCE);
		}
		if (isExist(jsonObj, Images.AGR)) {
			image.agr = getString(jsonObj.getJSONObject(Images.AGR), Images.SOURCE);
		}

		return image;
	}



	/**
	 * Same pattern as parseArticlesImage for the two tag image variants, using the TagsImages key
	 * names.
	 */
	public static TagsImage parseTagsImage(JSONObject jsonObj) throws JSONException {
		TagsImage image = new TagsImage();
		if (isExist(jsonObj, TagsImages.APTR)) {
			image.aptr = getString(jsonObj.getJSONObject(TagsImages.APTR), TagsImages.SOURCE);
		}
		if (isExist(jsonObj, TagsImages.ARTR)) {
			image.artr = getString(jsonObj.getJSONObject(TagsImages.ARTR), TagsImages.SOURCE);
		}
		return image;
	}



	/**
	 * Precondition: jsonObj must hold a non-null "images" object, since it is fetched without an
	 * isExist check; both callers filter on that key first. The four scalar fields are assigned
	 * only when present, so missing ones stay unassigned rather than becoming "".
	 */
	public static Video parseVideo(JSONObject jsonObj) throws JSONException {
		Video video = new Video();
		if (isExist(jsonObj, Videos.TYPE)) {
			video.type = getString(jsonObj, Videos.TYPE);
		}
		if (isExist(jsonObj, Videos.LINK)) {
			video.link = getString(jsonObj, Videos.LINK);
		}
		if (isExist(jsonObj, Videos.DESCRIPTION)) {
			video.description = getString(jsonObj, Videos.DESCRIPTION);
		}
		if (isExist(jsonObj, Videos.ID)) {
			video.id = getString(jsonObj, Videos.ID);
		}

		JSONObject videoImageJsonObject = jsonObj.getJSONObject(Videos.IMAGES);
		// Only the avtr variant is read from the image object; its "source" string becomes
		// video.avtr.
		if (isExist(videoImageJsonObject, Videos.AVTR)) {
			video.avtr = getString(videoImageJsonObject.getJSONObject(Videos.AVTR), Videos.SOURCE);
		}
		return video;
	}



	public static RelatedArticle parseRelatedArticle(JSONObject jsonObject) throws JSONException {
		RelatedArticle relatedArticle = new RelatedArticle();
		if (isExist(jsonObject, RelatedArticles.ID)) {
			relatedArticle.id = getString(jsonObject, RelatedArticles.ID);
		}
		if (isExist(jsonObject, RelatedArticles.TITLE)) {
			relatedArticle.title = getString(jsonObject, RelatedArticles.TITLE);
		}
		if (isExist(jsonObject, RelatedArticles.PUBLISHED_TIME)) {
			relatedArticle.published_time = getString(jsonObject, RelatedArticles.PUBLISHED_TIME);
		}
		if (isExist(jsonObject, RelatedArticles.CATEGORY)) {
			relatedArticle.category = getString(jsonObject, RelatedArticles.CATEGORY);
		}

		if (isExist(jsonObject, RelatedArticles.PHOTOS)) {
			JSONArray relatedArticleImageJsonArray = jsonObject.getJSONArray(RelatedArticles.PHOTOS);
			// Only the first photo is used; an empty array leaves arpr unassigned instead of
			// failing on getJSONObject(0).
			if (relatedArticleImageJsonArray.length() != 0) {
				JSONObject relatedArticleImageJsonObject = relatedArticleImageJsonArray.getJSONObject(0);
				if (isExist(relatedArticleImageJsonObject, RelatedArticles.IMAGES)) {
					// Only "images" is checked, so the "arpr" object inside it is required: an
					// images object without it makes getJSONObject throw JSONException, which
					// fails the enclosing article or special parse.
					relatedArticle.arpr = getString(relatedArticleImageJsonObject.getJSONObject(RelatedArticles.IMAGES).getJSONObject(RelatedArticles.ARPR), RelatedArticles.SOURCE);
				}
			}
		}
		return relatedArticle;
	}



	public static RelatedTag parseRelatedTag(JSONObject jsonObject) throws JSONException {
		RelatedTag relatedTag = new RelatedTag();
		if (isExist(jsonObject, RelatedTags.KEY)) {
			relatedTag.key = getString(jsonObject, RelatedTags.KEY);
		}
		if (isExist(jsonObject, RelatedTags.DISPLAY_NAME)) {
			relatedTag.display_name = getString(jsonObject, RelatedTags.DISPLAY_NAME);
		}

		// Both levels are checked here, so a related tag with no images or no artr entry just
		// keeps artr unassigned.
		if (isExist(jsonObject, RelatedTags.IMAGES)) {
			JSONObject relatedTagImageJsonObject = jsonObject.getJSONObject(RelatedTags.IMAGES);
			if (isExist(relatedTagImageJsonObject, RelatedTags.ARTR)) {
				relatedTag.artr = getString(relatedTagImageJsonObject.getJSONObject(RelatedTags.ARTR), RelatedTags.SOURCE);
			}
		}

		return relatedTag;
	}



	/**
	 * True only when the key is present and its value is not JSON null; every optional read in
	 * this class goes through this check.
	 */
	public static boolean isExist(JSONObject jsonObject, String name) {
		return (jsonObject.has(name) && !jsonObject.isNull(name));
	}



	/**
	 * Returns "" rather than null for an absent or null key, e.g. {"title":null} gives "".
	 */
	public static String getString(JSONObject jsonObject, String name) throws JSONException {
		return isExist(jsonObject, name) ? jsonObject.getString(name) : "";
	}



	/**
	 * Falls back to defaultValue in three cases: key absent, value JSON null, or a string that
	 * StringUtil.isEmpty reports as empty. With default "guest", both {} and {"name":null} give
	 * "guest".
	 */
	public static String getStringDefaultValue(JSONObject jsonObject, String name, String defaultValue) throws JSONException {
		String string = defaultValue;
		if (isExist(jsonObject, name)) {
			string = jsonObject.getString(name);
			if (StringUtil.isEmpty(string)) {
				string = defaultValue;
			}
		}
		return string;
	}



	/**
	 * Returns 0 for an absent or null key, so a stored 0 cannot be told apart from a missing
	 * value; a present value that cannot be read as an int makes getInt throw JSONException.
	 */
	public static int getInt(JSONObject jsonObject, String name) throws JSONException {
		return isExist(jsonObject, name) ? jsonObject.getInt(name) : 0;
	}

	/**
	 * Top-level response keys: parseArticle and parseSpecial need ARTICLES and SPECIALS, and the
	 * subclass parsers read STATUS, COUNT, TOTAL_COUNT, PAGE and MORE_AVAILABLE.
	 */
	public interface Root {
		public static final String ARTICLES = "articles";
		public static final String SPECIALS = "specials";
		public static final String COUNT = "count";
		public static final String TOTAL_COUNT = "total_count";
		public static final String PAGE = "page";
		public static final String MORE_AVAILABLE = "more_available";
		public static final String STATUS = "status";
		public static final String TAGS = "tags";
	}

	/**
	 * Key names inside each article object; Special repeats the same names, so both parse paths
	 * expect the same JSON layout.
	 */
	public interface Articles {

		// 文字列系データ
		public static final String ID = "id";
		public static final String TITLE  = "title";
		public static final String BODY = "body";
		public static final String TYPE = "type";
		public static final String CATEGORY = "category";
		public static final String SCORE = "score";
		public static final String PAGE_VIEWS = "page_views";
		public static final String LIKES_COUNT = "likes_count";
		public static final String COMMENTS_COUNT = "comments_count";

		// URL
		public static final String URL = "url";
		public static final String URL_FOR_ANDROID_EMAIL = "url_for_android_email";
		public static final String URL_FOR_ANDROID_FACEBOOK = "url_for_android_facebook";
		public static final String URL_FOR_ANDROID_TWITTER = "url_for_android_twitter";

		// 時間系
		public static final String PUBLISHED_TIME = "published_time";
		public static final String PUBLISHED_AT = "published_at";

		// 配列系
		public static final String TAGS = "tags";
		public static final String PHOTOS  = "photos";
		public static final String VIDEOS  = "videos";
		public static final String RELATED_ARTICLES = "related_articles";
		public static final String RELATED_TAGS = "related_tags";
		public static final String COMMENTS = "comments";

		// その他オブジェクト
		public static final String PHOTO_COUNT = "photo_count";
		public static final String VIDEO_COUNT = "video_count";
		public static final String IMAGES = "images";

	}

	/**
	 * Image variant keys for parseArticlesImage; each variant maps to an object whose SOURCE
	 * string is stored.
	 */
	public interface Images {
		public static final String SOURCE = "source";
		public static final String ASR = "asr";
		public static final String AIR = "air";
		public static final String AGR = "agr";
		public static final String ADR = "adr";
		public static final String ATR = "atr";
		public static final String ARPR = "arpr";
	}

	public interface Tags {
		public static final String KEY = "key";
		public static final String DISPLAY_NAME = "display_name";
		public static final String IMAGES = "images";
	}

	/**
	 * Tag image variant keys read by parseTagsImage.
	 */
	public interface TagsImages {
		public static final String SOURCE = "source";
		public static final String APTR = "aptr";
		public static final String ARTR = "artr";
	}

	/**
	 * Keys for related-article objects; PHOTOS, IMAGES, ARPR and SOURCE form the path
	 * photos[0].images.arpr.source that parseRelatedArticle follows.
	 */
	public interface RelatedArticles {
		public static final String ID = "id";
		public static final String TITLE = "title";
		public static final String PUBLISHED_TIME = "published_time";
		public static final String CATEGORY = "category";
		public static final String SOURCE = "source";
		public static final String PHOTOS = "photos";
		public static final String IMAGES = "images";
		public static final String ARPR = "arpr";
	}

	/**
	 * Keys for related-tag objects; IMAGES, ARTR and SOURCE form the path images.artr.source.
	 */
	public interface RelatedTags {
		public static final String KEY = "key";
		public static final String DISPLAY_NAME = "display_name";
		public static final String IMAGES = "images";
		public static final String SOURCE = "source";
		public static final String ARTR = "artr";
	}

	/**
	 * Keys for video objects; IMAGES is also the key parseArticle and parseSpecial test to decide
	 * which videos to keep.
	 */
	public interface Videos {
		public static final String TYPE = "type";
		public static final String LINK = "link";
		public static final String DESCRIPTION = "description";
		public static final String ID = "id";
		public static final String IMAGES = "images";
		public static final String SOURCE = "source";
		public static final String AVTR = "avtr";
	}

	public interface Comments {
		public static final String Q = "q";
		public static final String REPLIES = "replies";
		public static final String NAME = "name";
		public static final String ID = "id";
		public static final String DESCRIPTION = "description";
		public static final String CREATED_TIME = "created_time";
		public static final String UPDATED_TIME = "updated_time";
		public static final String SOURCE = "source";
		public static final String AVATARS = "avatars";
		public static final String USER = "user";
		public static final String SCORE = "score";
	}

	/**
	 * Same key names as Articles, used by parseSpecial on each element of the specials array.
	 */
	public interface Special {

		// 文字列系データ
		public static final String ID = "id";
		public static final String TITLE  = "title";
		public static final String BODY = "body";
		public static final String TYPE = "type";
		public static final String CATEGORY = "category";
		public static final String SCORE = "score";
		public static final String PAGE_VIEWS = "page_views";
		public static final String LIKES_COUNT = "likes_count";
		public static final String COMMENTS_COUNT = "comments_count";

		// URL
		public static final String URL = "url";
		public static final String URL_FOR_ANDROID_EMAIL = "url_for_android_email";
		public static final String URL_FOR_ANDROID_FACEBOOK = "url_for_android_facebook";
		public static final String URL_FOR_ANDROID_TWITTER = "url_for_android_twitter";

		// 時間系
		public static final String PUBLISHED_TIME = "published_time";
		public static final String PUBLISHED_AT = "published_at";

		// 配列系
		public static final String TAGS = "tags";
		public static final String PHOTOS  = "photos";
		public static final String VIDEOS  = "videos";
		public static final String RELATED_ARTICLES = "related_articles";
		public static final String RELATED_TAGS = "related_tags";
		public static final String COMMENTS = "comments";

		// その他オブジェクト
		public static final String PHOTO_COUNT = "photo_count";
		public static final String VIDEO_COUNT = "video_count";
		public static final String IMAGES = "images";

	}
}
