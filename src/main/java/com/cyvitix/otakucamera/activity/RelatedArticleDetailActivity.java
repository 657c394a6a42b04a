/*
 * Shows one article, loaded by the id in the launching intent, and lets the reader move on to its
 * gallery, videos, related articles and related tags. init reads the "id" and "title" extras,
 * starts ArticleDetailTask, binds the views and hides the main layout. The task fetches the
 * details off the main thread and, when the response status is "ok", hands the first article to
 * onSuccess on the main thread. onSuccess fills each section from that article, builds the comment
 * thread as views made in code, sets the click handlers, and only then shows the main layout. So a
 * null or non-ok response leaves only the header on screen.
 */
package com.cyvitix.otakucamera.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.cyvitix.otakucamera.R;
import com.cyvitix.otakucamera.activity.adapter.ArticleDetailPhotoAdapter;
import com.cyvitix.otakucamera.activity.adapter.ArticleDetailVideoAdapter;
import com.cyvitix.otakucamera.callback.AsyncTaskCallback;
import com.cyvitix.otakucamera.util.CommentsParserUtil;
import com.cyvitix.otakucamera.util.DateUtil;
import com.cyvitix.otakucamera.util.GAUtil;
import com.cyvitix.otakucamera.util.ImageResizeUtil;
import com.cyvitix.otakucamera.util.MPUtil;
import com.cyvitix.otakucamera.util.PreferenceUtil;
import com.cyvitix.otakucamera.util.StringUtil;
import com.cyvitix.otakucamera.util.TomUtil;
import com.cyvitix.otakucamera.view.WebImageView;
import com.cyvitix.otakucamera.ws.request.WsRequestArticleDetails;
import com.cyvitix.otakucamera.ws.response.ArticlesImage;
import com.cyvitix.otakucamera.ws.response.Comments;
import com.cyvitix.otakucamera.ws.response.RelatedArticle;
import com.cyvitix.otakucamera.ws.response.RelatedTag;
import com.cyvitix.otakucamera.ws.response.Replies;
import com.cyvitix.otakucamera.ws.response.Video;
import com.cyvitix.otakucamera.ws.response.WsResponseArticle;
import com.cyvitix.otakucamera.ws.response.WsResponseArticleDetails;
import com.cyvitix.otakucamera.ws.util.TomWsUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail screen for one article; the header title comes from the intent and the rest is filled
 * once by onSuccess after the background fetch completes.
 */
public class RelatedArticleDetailActivity extends SherlockActivity implements
		OnClickListener, AsyncTaskCallback<WsResponseArticle> {
	/**
	 * View references bound in init by findViewById; the related post, related tag and forum
	 * containers are shown or hidden by onSuccess depending on how many items the article carries.
	 */
	private LinearLayout mainLinearLayout;
	private ImageButton backButton;
	private TextView titleTextView;
	private WebImageView topImageView;
	private TextView tagTextView;
	private TextView viewTextView;
	private TextView likeTextView;
	private TextView commentTextView;
	private TextView bodyInitialTextView;
	private TextView bodyTextView;
	private ListView videoListView;
	private GridView photoGridView;
	private LinearLayout relatedPostTitleLinearLayout;
	private LinearLayout relatedPost1LinearLayout;
	private WebImageView relatedPost1WebImageView;
	private TextView relatedPost1CategoryTextView;
	private TextView relatedPost1TextView;
	private TextView relatedPost1dateTextView;
	private LinearLayout relatedPost2LinearLayout;
	private WebImageView relatedPost2WebImageView;
	private TextView relatedPost2CategoryTextView;
	private TextView relatedPost2TextView;
	private TextView relatedPost2dateTextView;
	private FrameLayout forumFrameLayout;
	private LinearLayout forumLinearLayout;
	private FrameLayout relatedTagFrameLayout;
	private FrameLayout relatedTag1FrameLayout;
	private WebImageView relatedTag1WebImageView;
	private TextView relatedTag1TextView;
	private FrameLayout relatedTag2FrameLayout;
	private WebImageView relatedTag2WebImageView;
	private TextView relatedTag2TextView;

	/**
	 * Set by onSuccess; the click listeners it installs use onSuccess's parameter rather than this
	 * field.
	 */
	private WsResponseArticle article;
	/**
	 * Built inside the background task just before the service call, carrying only the article id.
	 */
	private WsRequestArticleDetails request;
	/**
	 * Holds the running fetch and is cleared in onPostExecute whether or not the response was
	 * usable.
	 */
	private ArticleDetailTask articleDetailTask;
	/**
	 * Article id from the "id" extra, read by the background task to build the request.
	 */
	private String id;
	/**
	 * Header text from the "title" extra; related article clicks pass a category as this value.
	 */
	private String title;
	/**
	 * Comma-joined agr values of all images, handed to GalleryActivity by both the top image and
	 * the photo grid click handlers.
	 */
	private String agrImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getSupportActionBar().setDisplayOptions(
				ActionBar.DISPLAY_SHOW_CUSTOM);
		this.getSupportActionBar().setCustomView(
				R.layout.header_article_detail_layout);
		setContentView(R.layout.related_article_detail);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		GAUtil.trackPageView("/detail", getApplication());
	}
	

	/**
	 * Reads the extras, starts the fetch, binds views, sizes the top image and hides the body
	 * until data arrives.
	 */
	private void init() {
		Intent intent = getIntent();
		this.id = intent.getStringExtra("id");
		this.title = intent.getStringExtra("title");

		// Starting the task before the views are bound still works: onPostExecute is delivered on
		// the main thread, which cannot run it until onCreate has returned and every view field is
		// set.
		this.articleDetailTask = new ArticleDetailTask();
		this.articleDetailTask.execute();

		mainLinearLayout = (LinearLayout) findViewById(R.id.article_detail_pager_item_LinearLayout);
		titleTextView = (TextView) findViewById(R.id.title_TextView);
		backButton = (ImageButton) findViewById(R.id.title_left_back_Button);
		topImageView = (WebImageView) findViewById(R.id.article_detail_pager_item_top_WebImageView);
		tagTextView = (TextView) findViewById(R.id.article_detail_pager_item_tag_TextView);
		viewTextView = (TextView) findViewById(R.id.article_detail_pager_item_view_TextView);
		likeTextView = (TextView) findViewById(R.id.article_detail_pager_item_like_TextView);
		commentTextView = (TextView) findViewById(R.id.article_detail_pager_item_comment_TextView);
		bodyInitialTextView = (TextView) findViewById(R.id.article_detail_pager_item_body_initial_TextView);
		bodyTextView = (TextView) findViewById(R.id.article_detail_pager_item_body_TextView);
		videoListView = (ListView) findViewById(R.id.article_detail_pager_item_video_ListView);
		photoGridView = (GridView) findViewById(R.id.article_detail_pager_item_photo_GridView);
		relatedPostTitleLinearLayout = (LinearLayout) findViewById(R.id.article_detail_pager_item_related_post_title_LinearLayout);
		relatedPost1LinearLayout = (LinearLayout) findViewById(R.id.article_detail_pager_item_related_post1_LinearLayout);
		relatedPost1WebImageView = (WebImageView) findViewById(R.id.article_detail_pager_item_related_post1_WebImageView);
		relatedPost1CategoryTextView = (TextView) findViewById(R.id.article_detail_pager_item_related_post1_category_TextView);
		relatedPost1TextView = (TextView) findViewById(R.id.article_detail_pager_item_related_post1_TextView);
		relatedPost1dateTextView = (TextView) findViewById(R.id.article_detail_pager_item_related_post1_date_TextView);
		relatedPost2LinearLayout = (LinearLayout) findViewById(R.id.article_detail_pager_item_related_post2_LinearLayout);
		relatedPost2WebImageView = (WebImageView) findViewById(R.id.article_detail_pager_item_related_post2_WebImageView);
		relatedPost2CategoryTextView = (TextView) findViewById(R.id.article_detail_pager_item_related_post2_category_TextView);
		relatedPost2TextView = (TextView) findViewById(R.id.article_detail_pager_item_related_post2_TextView);
		relatedPost2dateTextView = (TextView) findViewById(R.id.article_detail_pager_item_related_post2_date_TextView);
		forumFrameLayout = (FrameLayout) findViewById(R.id.article_detail_pager_item_forum_FrameLayout);
		forumLinearLayout = (LinearLayout) findViewById(R.id.article_detail_pager_item_forum_LinearLayout);
		relatedTagFrameLayout = (FrameLayout) findViewById(R.id.article_detail_pager_item_related_tag_FrameLayout);
		relatedTag1FrameLayout = (FrameLayout) findViewById(R.id.article_detail_pager_item_related_tag1_FrameLayout);
		relatedTag1WebImageView = (WebImageView) findViewById(R.id.article_detail_pager_item_related_tag1_WebImageView);
		relatedTag1TextView = (TextView) findViewById(R.id.article_detail_pager_item_related_tag1_TextView);
		relatedTag2FrameLayout = (FrameLayout) findViewById(R.id.article_detail_pager_item_related_tag2_FrameLayout);
		relatedTag2WebImageView = (WebImageView) findViewById(R.id.article_detail_pager_item_related_tag2_WebImageView);
		relatedTag2TextView = (TextView) findViewById(R.id.article_detail_pager_item_related_tag2_TextView);

		// Index 0 of the returned pair is the width and index 1 the height, for the size key
		// "article_detail_image".
		int[] resizeImageSize = ImageResizeUtil.getResizeImageSize(this,
				"article_detail_image");
		topImageView.setLayoutParams(new LinearLayout.LayoutParams(resizeImageSize[0],
				resizeImageSize[1]));

		// Kept hidden until onSuccess has filled every section, so a failed load never shows empty
		// placeholders.
		mainLinearLayout.setVisibility(View.GONE);
		titleTextView.setText(this.title);
		backButton.setOnClickListener(this);
	}

	/**
	 * The local id shadows the article id field; only the back button is handled, and it closes
	 * this screen.
	 */
	public void onClick(View v) {
		int id = v.getId();
		if (id == backButton.getId()) {
			this.finish();
		}
	}

	/**
	 * Fills every section from one article, each guarded by its list size. Section order: top
	 * image, counters and body, videos, photo grid, related posts, comments, related tags, then
	 * the top image click. Shows the main layout last.
	 */
	public void onSuccess(final WsResponseArticle article) {
		// Article の処理
		this.article = article;

		// top image
		if (article.images.size() != 0) {
			// Image 0 is the top image; its adr value may hold several comma-separated URLs.
			String top_url = article.images.get(0).adr;
			if (!StringUtil.isEmpty(top_url)) {
				topImageView.setVisibility(View.VISIBLE);

				// When the value contains a comma only the first part is loaded, so "a.jpg,b.jpg"
				// loads "a.jpg". A value made only of commas splits to an empty array, leaving the
				// view visible with no image set.
				if (top_url.matches(".*,.*")) {
					String[] url_array = top_url.split(",");
					if (url_array.length != 0) {
						topImageView.setUri(url_array[0]);
						topImageView.show();
					}
				} else {
					topImageView.setUri(top_url);
					topImageView.show();
				}
			} else {
				topImageView.setVisibility(View.GONE);
			}
		} else {
			topImageView.setVisibility(View.GONE);
		}

		tagTextView.setText(article.categoryText);
		// The tag background colour is looked up from the category text itself, so the same
		// category always gets the same colour.
		tagTextView.setBackgroundColor(TomUtil.getCategoryTagBackgroundColor(
				article.categoryText, RelatedArticleDetailActivity.this));
		viewTextView.setText(article.pageViewsText);
		likeTextView.setText(article.likesCountText);
		commentTextView.setText(article.commentsCountText);

		// The first character of the body goes to the initial view and the rest to the body view.
		// For example, "Hello" shows "H" and "ello"; an empty body leaves both empty.
		bodyInitialTextView.setText(article.bodyText.substring(0, Math.min(1, article.bodyText.length())));
		bodyTextView.setText(article.bodyText.substring(Math.min(1, article.bodyText.length())));

		// sample video
		final ArrayList<Video> videoList = article.videos;
		// With no videos the list is hidden and no adapter or click handler is installed.
		if (videoList.size() != 0) {
			final ArrayList<String> video = new ArrayList<String>();

			// The adapter gets only each video's avtr value, while clicks read link from the same
			// list by position, so row order must match videoList.
			for (Video videos : videoList) {
				video.add(videos.avtr);
			}

			int[] videoImageSize = ImageResizeUtil.getResizeImageSize(this,
					"article_detail_video_image");
			ArticleDetailVideoAdapter articleDetailVideoAdapter = new ArticleDetailVideoAdapter(
					this, R.layout.article_detail_pager_item_video_item, video,
					videoImageSize);
			videoListView.setAdapter(articleDetailVideoAdapter);
			// Gives the list a fixed height of one row per video, each row being the image height
			// plus 4. For example, an image height of 100 and 3 videos give 312.
			videoListView.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, (4 + videoImageSize[1])
							* video.size()));
			videoListView.setVisibility(View.VISIBLE);

			videoListView.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long itemId) {
					// Opens the video's link with ACTION_VIEW, aimed directly at the YouTube watch
					// activity by package and class name.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(videoList.get(position).link));

					intent.setClassName("com.google.android.youtube",
							"com.google.android.youtube.WatchActivity");
					startActivity(intent);
				}
			});
		} else {
			videoListView.setVisibility(View.GONE);
		}

		// sample photo
		ArrayList<ArticlesImage> imageList = article.images;
		// Joins every image's agr value, including image 0, into one comma-separated string for
		// GalleryActivity, after an empty first field, which GalleryActivity drops. For example,
		// agr values a, b and c give ",a,b,c". Gallery index 0 is the top image and grid position
		// p is index p + 1. With no images agrImage stays null.
		for (int i = 0; i < imageList.size(); i++) {
			if (i == 0) {
				agrImage = "," + imageList.get(i).agr;
			} else {
				agrImage = agrImage + "," + imageList.get(i).agr;
			}
		}
		if (imageList.size() != 0) {
			// A single image is already shown as the top image, so the grid has nothing to show
			// and is hidden.
			if (imageList.size() == 1) {
				photoGridView.setVisibility(View.GONE);
			} else {
				final ArrayList<String> photo = new ArrayList<String>();

				// Starts at 1 to leave out the top image, so grid position p is image p + 1 of the
				// article.
				for (int i = 1; i < imageList.size(); i++) {
					photo.add(imageList.get(i).atr);
				}

				int[] photoImageSize = ImageResizeUtil.getResizeImageSize(this,
						"article_detail_photo_image");
				ArticleDetailPhotoAdapter articleDetailPhotoAdapter = new ArticleDetailPhotoAdapter(
						this, R.layout.article_detail_pager_item_photo_item,
						photo, photoImageSize);
				photoGridView.setAdapter(articleDetailPhotoAdapter);
				// Height covers two columns of rows, each the image height plus 8. For example, 5
				// photos give 5 / 2 + 5 % 2 = 3 rows, so a height of 100 yields 324.
				photoGridView.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, (8 + photoImageSize[1])
								* (photo.size() / 2 + photo.size() % 2)));
				photoGridView.setVisibility(View.VISIBLE);

				photoGridView.setOnItemClickListener(new OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long itemId) {
						// The event label is the article id plus the image index in the full list,
						// matching the gallery index passed below.
						GAUtil.trackEvent("Detail", "TapImage", article.idText
								+ "." + String.valueOf(position + 1), -1,
								getApplication());
						MPUtil.track("Detail", "TapImage", article.idText + "."
								+ String.valueOf(position + 1),
								getApplication());
						Intent intent = new Intent(getApplicationContext(),
								GalleryActivity.class);
						intent.putExtra("id", position + 1);
						intent.putExtra("value", agrImage);
						intent.putExtra("ARTICLE_ID", article.idText);
						intent.putExtra("URL_EMAIL",
								article.urlEmailText);
						intent.putExtra("URL_FACEBOOK",
								article.urlFacebookText);
						intent.putExtra("URL_TWITTER",
								article.urlTwitterText);
						startActivity(intent);
					}
				});
			}
		} else {
			photoGridView.setVisibility(View.GONE);
		}

		// relatedArticles
		final ArrayList<RelatedArticle> relatedArticles = article.relatedArticles;
		// Up to two related articles are shown; a single one goes into the second slot with the
		// first slot hidden.
		if (relatedArticles.size() != 0) {
			if (relatedArticles.size() == 1) {
				relatedPost1LinearLayout.setVisibility(View.GONE);

				// arpr is taken as the image URI for the related post.
				relatedPost2WebImageView.setUri(relatedArticles.get(0).arpr);
				relatedPost2WebImageView.show();
				relatedPost2CategoryTextView
						.setText(relatedArticles.get(0).category);
				relatedPost2CategoryTextView
						.setBackgroundColor(TomUtil
								.getCategoryTagBackgroundColor(
										relatedArticles.get(0).category,
										RelatedArticleDetailActivity.this));
				relatedPost2TextView.setText(relatedArticles.get(0).title);

				String date = relatedArticles.get(0).published_time;
				// published_time holds seconds since the epoch as text; multiplying by 1000 gives
				// the milliseconds Date expects. For example "60" becomes one minute past the
				// epoch, formatted like "Thu 01 1970 00:01" in UTC. The device time zone sets the
				// final hour.
				Long timestamp = Long.valueOf(date);
				Date format_date = new Date(timestamp * 1000);
				SimpleDateFormat sdf = new SimpleDateFormat(
						"EEE dd yyyy HH:mm", Locale.ENGLISH);
				date = sdf.format(format_date);
				relatedPost2dateTextView.setText(date);

				relatedPost2LinearLayout
						.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								Intent intent = new Intent(
										getApplicationContext(),
										RelatedArticleDetailActivity.class);
								// Opens another instance of this activity for the related article,
								// passing its category as the "title" extra, which init shows in
								// the header.
								intent.putExtra("id",
										relatedArticles.get(0).id);
								intent.putExtra("title",
										relatedArticles.get(0).category);
								startActivity(intent);
							}
						});
			} else {
				// Converts the dates of every related article, not only the two shown, writing the
				// formatted text back into the article's own list in place.
				for (int i = 0; i < relatedArticles.size(); i++) {
					String date = relatedArticles.get(i).published_time;
					Long timestamp = Long.valueOf(date);
					Date format_date = new Date(timestamp * 1000);
					SimpleDateFormat sdf = new SimpleDateFormat(
							"EEE dd yyyy HH:mm", Locale.ENGLISH);
					date = sdf.format(format_date);
					relatedArticles.get(i).published_time = date;
				}

				// Slot 1 always takes item 0 and slot 2 item 1; items past the second are not
				// shown.
				relatedPost1WebImageView.setUri(relatedArticles.get(0).arpr);
				relatedPost1WebImageView.show();
				relatedPost1CategoryTextView
						.setText(relatedArticles.get(0).category);
				relatedPost1CategoryTextView
						.setBackgroundColor(TomUtil
								.getCategoryTagBackgroundColor(
										relatedArticles.get(0).category,
										RelatedArticleDetailActivity.this));
				relatedPost1TextView.setText(relatedArticles.get(0).title);
				relatedPost1dateTextView
						.setText(relatedArticles.get(0).published_time);

				relatedPost2WebImageView.setUri(relatedArticles.get(1).arpr);
				relatedPost2WebImageView.show();
				relatedPost2CategoryTextView
						.setText(relatedArticles.get(1).category);
				relatedPost2CategoryTextView
						.setBackgroundColor(TomUtil
								.getCategoryTagBackgroundColor(
										relatedArticles.get(1).category,
										RelatedArticleDetailActivity.this));
				relatedPost2TextView.setText(relatedArticles.get(1).title);
				relatedPost2dateTextView
						.setText(relatedArticles.get(1).published_time);

				// Each slot's listener reads its item from the list at click time, opening this
				// activity again for that related article.
				relatedPost1LinearLayout
						.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								Intent intent = new Intent(
										getApplicationContext(),
										RelatedArticleDetailActivity.class);
								intent.putExtra("id",
										relatedArticles.get(0).id);
								intent.putExtra("title",
										relatedArticles.get(0).category);
								startActivity(intent);
							}
						});

				relatedPost2LinearLayout
						.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								Intent intent = new Intent(
										getApplicationContext(),
										RelatedArticleDetailActivity.class);
								intent.putExtra("id",
										relatedArticles.get(1).id);
								intent.putExtra("title",
										relatedArticles.get(1).category);
								startActivity(intent);
							}
						});
				relatedPost1LinearLayout.setVisibility(View.VISIBLE);
			}
			// Slot 2 is used in both the one-item and the two-item case, so it is shown for any
			// non-empty list.
			relatedPost2LinearLayout.setVisibility(View.VISIBLE);
			relatedPostTitleLinearLayout.setVisibility(View.VISIBLE);
		} else {
			// With no related articles the heading and both slots are hidden together.
			relatedPostTitleLinearLayout.setVisibility(View.GONE);
			relatedPost1LinearLayout.setVisibility(View.GONE);
			relatedPost2LinearLayout.setVisibility(View.GONE);
		}

		// sample forum
		String jsonComments = article.jsonComments;
		// When the comment JSON is empty the forum section keeps whatever visibility the layout
		// gives it.
		if (!StringUtil.isEmpty(jsonComments)) {
			try {
				// The text must be a JSON array of comment objects; any parse error hides the
				// whole forum section.
				JSONArray jsonArray = new JSONArray(jsonComments);
				int length = jsonArray.length();
				if (length != 0) {
					ArrayList<Comments> comments = new ArrayList<Comments>(
							length);
					// All comments are parsed before any view is built, so a bad entry anywhere
					// hides the section, although views already added stay in forumLinearLayout.
					for (int i = 0; i < length; i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						comments.add(CommentsParserUtil
								.parseComments(jsonObject));
					}

					// Counts rendered comments so a divider goes before each comment except the
					// first.
					int comment_index = 0;
					for (Comments comment : comments) {
						LinearLayout rightSmallUnderLinearLayout;

						TextView comment_description = new TextView(this);
						comment_description.setText(comment.commentDescription);

						TextView comment_publish_time = new TextView(this);
						// The returned list is read as days, hours and minutes at indexes 0, 1 and
						// 2, compared as strings.
						ArrayList<String> diff_time = DateUtil
								.getDifferenceTime(System.currentTimeMillis(),
										Long.valueOf(comment.create_time));
						// Zero days shows hours, and zero hours as well switches to minutes. For
						// example ["0","0","5"] gives "posted 5minutes ago by" and ["2","3","0"]
						// gives "posted 2days ago by"; no space is put before the unit.
						if (StringUtil.equals(diff_time.get(0), "0")) {
							comment_publish_time.setText("posted "
									+ diff_time.get(1) + "hours ago by");
							if (StringUtil.equals(diff_time.get(1), "0")) {
								comment_publish_time.setText("posted "
										+ diff_time.get(2) + "minutes ago by");
							}
						} else {
							comment_publish_time.setText("posted "
									+ diff_time.get(0) + "days ago by");
						}
						comment_publish_time.setTextColor(getResources()
								.getColor(R.color.gray2));

						// Profile picture loaded from the comment's q value into a 30 by 30 pixel
						// box with 10 pixel side margins and a gray background.
						WebImageView profile_image = new WebImageView(this);
						profile_image.setBackgroundColor(getResources()
								.getColor(R.color.gray2));
						profile_image.setUri(comment.q);
						profile_image.show();
						LinearLayout.LayoutParams photoParam = new LinearLayout.LayoutParams(
								30, 30);
						photoParam.setMargins(10, 0, 10, 0);
						profile_image.setLayoutParams(photoParam);

						TextView comment_name = new TextView(this);
						comment_name.setText(comment.name);
						comment_name.setTextColor(getResources().getColor(
								R.color.gray2));

						// Each comment row is a horizontal container holding a vertical column:
						// the comment text on top and, below it, a row of time, picture and name.
						LinearLayout middleLinearLayout = new LinearLayout(this);
						middleLinearLayout
								.setOrientation(LinearLayout.HORIZONTAL);
						middleLinearLayout.setPadding(0, 10, 0, 10);
						middleLinearLayout.setGravity(Gravity.LEFT
								| Gravity.CENTER_VERTICAL);

						LinearLayout rightSmallLinearLayout = new LinearLayout(
								this);
						rightSmallLinearLayout
								.setOrientation(LinearLayout.VERTICAL);
						rightSmallLinearLayout.setPadding(20, 0, 0, 0);

						// The under row puts the time text, picture and name side by side,
						// vertically centred.
						rightSmallUnderLinearLayout = new LinearLayout(this);
						rightSmallUnderLinearLayout
								.setOrientation(LinearLayout.HORIZONTAL);
						rightSmallUnderLinearLayout
								.setGravity(Gravity.CENTER_VERTICAL);
						rightSmallUnderLinearLayout.addView(
								comment_publish_time,
								new LinearLayout.LayoutParams(
										LayoutParams.WRAP_CONTENT,
										LayoutParams.WRAP_CONTENT));
						rightSmallUnderLinearLayout.addView(profile_image);
						rightSmallUnderLinearLayout.addView(comment_name,
								new LinearLayout.LayoutParams(
										LayoutParams.WRAP_CONTENT,
										LayoutParams.WRAP_CONTENT));

						rightSmallLinearLayout.addView(comment_description,
								new LinearLayout.LayoutParams(
										LayoutParams.WRAP_CONTENT,
										LayoutParams.WRAP_CONTENT, 1f));
						rightSmallLinearLayout.addView(
								rightSmallUnderLinearLayout,
								new ViewGroup.LayoutParams(
										LayoutParams.WRAP_CONTENT,
										LayoutParams.WRAP_CONTENT));

						middleLinearLayout.addView(rightSmallLinearLayout,
								new ViewGroup.LayoutParams(
										LayoutParams.WRAP_CONTENT,
										LayoutParams.WRAP_CONTENT));

						// a divider line goes between consecutive comments
						if (comment_index != 0) {
							LinearLayout dividerLinearLayout = new LinearLayout(
									this);
							dividerLinearLayout.setBackgroundColor(getResources().getColor(R.color.gray2));
							forumLinearLayout.addView(dividerLinearLayout,
									new ViewGroup.LayoutParams(
											LayoutParams.MATCH_PARENT, 1));
						}

						// The comment row is appended to forumLinearLayout, so this section is
						// built by adding views and assumes onSuccess runs once per screen.
						forumLinearLayout.addView(middleLinearLayout,
								new ViewGroup.LayoutParams(
										LayoutParams.MATCH_PARENT,
										LayoutParams.WRAP_CONTENT));

						// reply
						for (Replies reply : comment.replies) {
							// Each reply is built like a comment and added straight after its
							// parent comment with no divider, so the thread reads comment,
							// replies, divider, next comment.
							TextView reply_description = new TextView(this);
							reply_description.setText(reply.commentDescription);

							TextView reply_publish_time = new TextView(this);
							ArrayList<String> diff_time_reply = DateUtil
									.getDifferenceTime(System
											.currentTimeMillis(), Long
											.valueOf(reply.create_time));
							// Same day, hour and minute choice as for comments, applied to the
							// reply's create_time.
							if (StringUtil.equals(diff_time_reply.get(0), "0")) {
								reply_publish_time.setText("posted "
										+ diff_time_reply.get(1)
										+ "hours ago by");
								if (StringUtil.equals(diff_time_reply.get(1),
										"0")) {
									reply_publish_time.setText("posted "
											+ diff_time_reply.get(2)
											+ "minutes ago by");
								}
							} else {
								reply_publish_time.setText("posted "
										+ diff_time_reply.get(0) + "days ago by");
							}
							reply_publish_time.setTextColor(getResources()
									.getColor(R.color.gray2));

							WebImageView reply_profile_image = new WebImageView(
									this);
							reply_profile_image.setBackgroundColor(getResources()
									.getColor(R.color.gray2));
							reply_profile_image.setUri(reply.q);
							reply_profile_image.show();
							LinearLayout.LayoutParams replyPhotoParam = new LinearLayout.LayoutParams(
									30, 30);
							replyPhotoParam.setMargins(10, 0, 10, 0);
							reply_profile_image
									.setLayoutParams(replyPhotoParam);

							TextView reply_name = new TextView(this);
							reply_name.setText(reply.name);
							reply_name.setTextColor(getResources().getColor(
									R.color.gray2));

							LinearLayout replyMiddleLinearLayout = new LinearLayout(
									this);
							replyMiddleLinearLayout
									.setOrientation(LinearLayout.HORIZONTAL);
							// A left padding of 50 indents replies under their comment; the row is
							// centred rather than left-aligned as comments are.
							replyMiddleLinearLayout.setPadding(50, 10, 0, 10);
							replyMiddleLinearLayout
									.setGravity(Gravity.CENTER);

							LinearLayout replyRightSmallLinearLayout = new LinearLayout(
									this);
							replyRightSmallLinearLayout
									.setOrientation(LinearLayout.VERTICAL);
							replyRightSmallLinearLayout.setPadding(20, 0, 0, 0);

							LinearLayout replyRightSmallUnderLinearLayout = new LinearLayout(
									this);
							replyRightSmallUnderLinearLayout
									.setOrientation(LinearLayout.HORIZONTAL);
							replyRightSmallUnderLinearLayout
									.setGravity(Gravity.CENTER_VERTICAL);
							replyRightSmallUnderLinearLayout.addView(
									reply_publish_time,
									new LinearLayout.LayoutParams(
											LayoutParams.WRAP_CONTENT,
											LayoutParams.WRAP_CONTENT));
							replyRightSmallUnderLinearLayout
									.addView(reply_profile_image);
							replyRightSmallUnderLinearLayout.addView(reply_name,
									new LinearLayout.LayoutParams(
											LayoutParams.WRAP_CONTENT,
											LayoutParams.WRAP_CONTENT));

							replyRightSmallLinearLayout.addView(
									reply_description,
									new LinearLayout.LayoutParams(
											LayoutParams.WRAP_CONTENT,
											LayoutParams.WRAP_CONTENT, 1f));
							replyRightSmallLinearLayout.addView(
									replyRightSmallUnderLinearLayout,
									new ViewGroup.LayoutParams(
											LayoutParams.WRAP_CONTENT,
											LayoutParams.WRAP_CONTENT));

							replyMiddleLinearLayout.addView(
									replyRightSmallLinearLayout,
									new ViewGroup.LayoutParams(
											LayoutParams.WRAP_CONTENT,
											LayoutParams.WRAP_CONTENT));

							// Replies are added with wrap-content width, unlike comment rows,
							// which span the full width.
							forumLinearLayout.addView(
									replyMiddleLinearLayout,
									new ViewGroup.LayoutParams(
											LayoutParams.WRAP_CONTENT,
											LayoutParams.WRAP_CONTENT));
						}
						comment_index++;
					}
					// Shown only when the array held at least one comment; an empty array hides
					// the section.
					forumFrameLayout.setVisibility(View.VISIBLE);
				} else {
					forumFrameLayout.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				forumFrameLayout.setVisibility(View.GONE);
			}
		}

		// relatedTags
		final ArrayList<RelatedTag> relatedTags = article.relatedTags;
		if (relatedTags.size() != 0) {
			// Tag image height plus 10 is used as the fixed height of each tag picture.
			int[] tagImageSize = ImageResizeUtil.getResizeImageSize(this,
					"article_detail_relatedtag_image");
			// With one tag the second tag frame is hidden.
			if (relatedTags.size() == 1) {
				// Only the first tag is bound, and its frame opens the tag screen for relatedTags
				// item 0.
				relatedTag1WebImageView.setLayoutParams(new FrameLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, tagImageSize[1] + 10));
				relatedTag1WebImageView.setUri(relatedTags.get(0).artr);
				relatedTag1WebImageView.show();
				relatedTag1TextView.setText("#"
						+ relatedTags.get(0).display_name);
				relatedTag1FrameLayout.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// Sets MOVE_ACTIVITY_FLAG to false in preferences before opening the tag
						// screen, which receives the tag key as "id", its display name as "title"
						// and a fixed header text.
						PreferenceUtil.putBoolean(
								getApplicationContext(), "MOVE_ACTIVITY_FLAG",
								false);
						Intent intent = new Intent(getApplicationContext(),
								TagArticleActivity.class);
						intent.putExtra("id", relatedTags.get(0).key);
						intent.putExtra("title",
								relatedTags.get(0).display_name);
						intent.putExtra("header_title", "Related Tags");
						startActivity(intent);
					}
				});
				relatedTag2FrameLayout.setVisibility(View.GONE);
			} else {
				// Two or more tags fill both frames from items 0 and 1; any later tags are not
				// shown.
				relatedTag1WebImageView.setLayoutParams(new FrameLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, tagImageSize[1] + 10));
				relatedTag2WebImageView.setLayoutParams(new FrameLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, tagImageSize[1] + 10));
				relatedTag1WebImageView.setUri(relatedTags.get(0).artr);
				relatedTag1WebImageView.show();
				relatedTag1TextView.setText("#"
						+ relatedTags.get(0).display_name);
				relatedTag2WebImageView.setUri(relatedTags.get(1).artr);
				relatedTag2WebImageView.show();
				relatedTag2TextView.setText("#"
						+ relatedTags.get(1).display_name);

				relatedTag1FrameLayout.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						PreferenceUtil.putBoolean(
								getApplicationContext(), "MOVE_ACTIVITY_FLAG",
								false);
						Intent intent = new Intent(getApplicationContext(),
								TagArticleActivity.class);
						intent.putExtra("id", relatedTags.get(0).key);
						intent.putExtra("title",
								relatedTags.get(0).display_name);
						intent.putExtra("header_title", "Related Tags");
						startActivity(intent);
					}
				});

				relatedTag2FrameLayout.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						PreferenceUtil.putBoolean(
								getApplicationContext(), "MOVE_ACTIVITY_FLAG",
								false);
						Intent intent = new Intent(getApplicationContext(),
								TagArticleActivity.class);
						intent.putExtra("id", relatedTags.get(1).key);
						intent.putExtra("title",
								relatedTags.get(1).display_name);
						intent.putExtra("header_title", "Related Tags");
						startActivity(intent);
					}
				});

				relatedTag2FrameLayout.setVisibility(View.VISIBLE);
			}
			// The second tag image is made visible in both cases, but with one tag its frame is
			// gone so it still does not appear.
			relatedTag2WebImageView.setVisibility(View.VISIBLE);
			relatedTagFrameLayout.setVisibility(View.VISIBLE);
		} else {
			// With no tags the whole related tag section is hidden.
			relatedTagFrameLayout.setVisibility(View.GONE);
		}

		// The top image opens the gallery at index 0 with the same agrImage string the grid uses,
		// tracked with the label suffix ".0".
		topImageView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				GAUtil.trackEvent("Detail", "TapImage", article.idText + ".0",
						-1, getApplication());
				MPUtil.track("Detail", "TapImage", article.idText + ".0",
						getApplication());
				Intent intent = new Intent(getApplicationContext(),
						GalleryActivity.class);
				intent.putExtra("id", 0);
				intent.putExtra("value", agrImage);
				intent.putExtra("ARTICLE_ID", article.idText);
				intent.putExtra("URL_EMAIL", article.urlEmailText);
				intent.putExtra("URL_FACEBOOK",
						article.urlFacebookText);
				intent.putExtra("URL_TWITTER", article.urlTwitterText);
				startActivity(intent);
			}
		});

		// Shown only after every section is filled, which undoes the hiding done in init.
		mainLinearLayout.setVisibility(View.VISIBLE);
	}


	/**
	 * Fetches the article details on a background thread and passes the result back to the
	 * activity on the main thread.
	 */
	class ArticleDetailTask extends
			AsyncTask<Void, Void, WsResponseArticleDetails> {

		@Override
		protected WsResponseArticleDetails doInBackground(Void... params) {
			// Returns null when cancelled before starting, which onPostExecute skips.
			WsResponseArticleDetails response = null;

			if (isCancelled()) {
				response = null;
			} else {
				// The request is stored in the activity's field and carries the id read from the
				// intent.
				request = new WsRequestArticleDetails();
				request.id = id;

				// Blocking service call; running it in doInBackground keeps it off the main
				// thread.
				response = TomWsUtil.responseArticleDetails(
						getApplicationContext(), request);
			}
			return response;
		}

		@Override
		protected void onPostExecute(WsResponseArticleDetails wsResponse) {
			try {
				if (wsResponse != null) {
					// Only an "ok" status fills the screen, using the first entry of articleList;
					// any other status or a null response leaves the main layout hidden.
					if ("ok".equals(wsResponse.status)) {
						RelatedArticleDetailActivity.this.onSuccess(wsResponse.articleList
								.get(0));
					}
				}
			} finally {
				// In finally so the reference is dropped even if onSuccess throws while filling
				// the views.
				articleDetailTask = null;
			}
		}

	}

}
