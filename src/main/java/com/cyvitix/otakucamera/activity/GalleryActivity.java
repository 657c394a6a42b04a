/*
 * Shows a full-screen, swipeable pager of photo URLs passed in the launching intent and reports
 * views and taps to two analytics helpers. init parses the intent, builds the adapter and sets
 * this activity as both the click listener and the page-change listener. The on-screen position
 * labels are 1-based, while the pager index is 0-based. onClick and onPageScrollStateChanged read
 * the pager's current item and articleId, and beforeItemPosition carries the last reported page
 * from one swipe to the next.
 */
package com.cyvitix.otakucamera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.cyvitix.otakucamera.R;
import com.cyvitix.otakucamera.activity.adapter.GalleryPagerAdapter;
import com.cyvitix.otakucamera.util.GAUtil;
import com.cyvitix.otakucamera.util.MPUtil;
import com.cyvitix.otakucamera.util.PvCountUpUtil;
import com.cyvitix.otakucamera.view.HackyViewPager;

import java.util.Arrays;

public class GalleryActivity extends SherlockActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {
	// intent parameters.
	private int id;
	/**
	 * Comma-separated image URLs. When the value contains a comma, its first entry is not shown
	 * (see init).
	 */
	private String value;

	// values
	private String[] photoimage;
	/**
	 * Static, so each newly created gallery overwrites this value for every instance.
	 */
	private static String urlFacebook;
	private static String urlTwitter;
	private static String urlEmail;
	private String articleId;
	/**
	 * The 1-based position last reported. init seeds it, and each settled swipe replaces it.
	 */
	private Integer beforeItemPosition;

	// widget.
	private ViewPager viewPager;
	private FrameLayout headerFrameLayout;
	private Button closeButton;
	private TextView currentTextView;
	private TextView maxnumTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.gallery_pager);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// ////////////////////////////////////////////////////////////////
	// override methods
	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == closeButton.getId()) {
			// The label joins the article ID and the 1-based page: article "42" at index 0 gives
			// "42.1".
			GAUtil.trackEvent("Detail Images", "TapClose", articleId + "."
					+ String.valueOf(viewPager.getCurrentItem() + 1), -1,
					getApplication());
			MPUtil.track("Detail Images", "TapClose", articleId + "."
					+ String.valueOf(viewPager.getCurrentItem() + 1),
					getApplication());
			finish();
		}

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionPixels) {
		// do nothing.

	}

	@Override
	public void onPageSelected(int position) {
		// do nothing.
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Reporting happens once per swipe, at the settling state, not on every scroll callback or
		// page selection.
		if (state == ViewPager.SCROLL_STATE_SETTLING) {
			String currentItemPosition = String.valueOf(viewPager
					.getCurrentItem() + 1);
			currentTextView.setText(currentItemPosition);

			// The label is "from-to" in 1-based pages: moving from index 2 to index 3 of article
			// "42" gives "42.3-4".
			GAUtil.trackEvent("Detail Images", "SlideImage", articleId + "."
					+ beforeItemPosition + "-" + currentItemPosition, -1,
					getApplication());
			MPUtil.track("Detail Images", "SlideImage", articleId + "."
					+ beforeItemPosition + "-" + currentItemPosition,
					getApplication());
			beforeItemPosition = viewPager.getCurrentItem() + 1;

			// pvCount up.
			PvCountUpUtil.putPvCountUp(this, articleId);

			// Unlike the event labels, the page path uses the 0-based index, so index 3 gives
			// "/detail/images/42_3".
			String gaTrackPageUri = "/detail/images/"
					+ this.articleId
					+ "_"
					+ String.valueOf(viewPager.getCurrentItem());
			GAUtil.trackPageView(gaTrackPageUri, getApplication());
		}
	}

	// ////////////////////////////////////////////////////////////////
	// private methods.

	private void init() {
		Intent intent = getIntent();
		id = intent.getIntExtra("id", 0);
		value = intent.getStringExtra("value");
		articleId = intent.getStringExtra("ARTICLE_ID");
		urlEmail = intent.getStringExtra("URL_EMAIL");
		urlFacebook = intent
				.getStringExtra("URL_FACEBOOK");
		urlTwitter = intent.getStringExtra("URL_TWITTER");

		// Get a string of photo image urls.
		if (value.matches(".*,.*")) {
			String[] allPhotoimage = value.split(",");
			photoimage = Arrays.copyOfRange(allPhotoimage, 1,
					allPhotoimage.length);
		} else {
			photoimage = new String[1];
			photoimage[photoimage.length - 1] = value;
		}

		GalleryPagerAdapter galleryPagerAdapter = new GalleryPagerAdapter(this,
				photoimage);

		viewPager = (HackyViewPager) findViewById(R.id.gallery_VeiwPager);
		headerFrameLayout = (FrameLayout) findViewById(R.id.gallery_pager_header_FrameLayout);
		closeButton = (Button) findViewById(R.id.gallery_pager_close_Button);
		currentTextView = (TextView) findViewById(R.id.gallery_pager_currentnum_TextView);
		maxnumTextView = (TextView) findViewById(R.id.gallery_pager_maxnum_TextView);

		// The adapter is set before setCurrentItem so that the start index "id" exists in the
		// pager.
		viewPager.setAdapter(galleryPagerAdapter);

		// Listener Set
		closeButton.setOnClickListener(this);
		viewPager.setOnPageChangeListener(this);

		viewPager.setCurrentItem(id);
		// The counter text is 1-based: start index 0 shows "1".
		currentTextView.setText(String.valueOf(id + 1));

		beforeItemPosition = id + 1;

		// The total is the number of parsed URLs, not the raw value's comma count.
		maxnumTextView.setText(String.valueOf(photoimage.length));
	}

	/**
	 * Switches the header between VISIBLE and INVISIBLE. INVISIBLE keeps its layout space, so the
	 * pager does not shift.
	 */
	public void showHeader() {
		if (headerFrameLayout.getVisibility() == View.VISIBLE) {
			headerFrameLayout.setVisibility(View.INVISIBLE);
		} else {
			headerFrameLayout.setVisibility(View.VISIBLE);
		}
	}
}
