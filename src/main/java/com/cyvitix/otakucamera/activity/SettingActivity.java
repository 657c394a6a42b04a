/*
 * Builds the settings screen from a custom action-bar header and a layout, then binds the back
 * button, the about row and a slide switch. The switch is seeded from the "SIMPLE_MODE_KEY"
 * preference and writes it back on each change. A Twitter OAuth flow fetches a request token on a
 * background task and hands the authentication URL to TwitterOAuthActivity. updateView uses a
 * stored Twitter access token and an open Facebook session to choose which image of each on/off
 * pair is visible.
 */
package com.cyvitix.otakucamera.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.facebook.Session;
import com.facebook.SessionState;
import com.cyvitix.otakucamera.R;
import com.cyvitix.otakucamera.util.FacebookUtil;
import com.cyvitix.otakucamera.util.PreferenceUtil;
import com.cyvitix.otakucamera.util.GAUtil;
import com.cyvitix.otakucamera.util.MPUtil;
import com.cyvitix.otakucamera.util.StringUtil;
import com.cyvitix.otakucamera.util.ToastUtil;
import com.cyvitix.otakucamera.util.TwitterUtil;
import com.cyvitix.otakucamera.view.SlideButton;
import com.cyvitix.otakucameralibrary.AppInfoViewActivity;

import asia.abeja.twitter.TwitterOAuthActivity;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Settings screen: the header back button closes it and the about row opens the about page. Twitter
 * and Facebook link state is shown by on/off image pairs.
 */
public class SettingActivity extends SherlockActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
	// widget
	private TextView titleTextView;
	private ImageButton backButton;
	private LinearLayout aboutLinearLayout;
	private SlideButton slideButton;
	private LinearLayout facebookLinearLayout;
	private LinearLayout twitterLinearLayout;
	private ImageView facebookOnImageView;
	private ImageView facebookOffImageView;
	private ImageView twitterOnImageView;
	private ImageView twitterOffImageView;

	/**
	 * The preference value, read once in init. A value StringUtil.isEmpty treats as empty starts
	 * the switch checked.
	 */
	private String simpleMode;
    private String twitterCallbackURL;
    private Twitter twitter;
    /**
     * Written by the background task in startAuthorize. It holds the token whose authentication
     * URL is handed to the OAuth screen.
     */
    private RequestToken twitterRequestToken;

	/**
	 * A final field holding the Facebook session callback, which refreshes the link images on any
	 * state change.
	 */
	private final Session.StatusCallback statusCallback = new SessionStatusCallback();

	// ////////////////////////////////////////////////////////////////
	// override methods
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.header_article_detail_layout);
		setContentView(R.layout.setting);

		init(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
    protected void onResume() {
		super.onResume();

		// The page view is logged on every resume, so returning from the about page counts again.
		GAUtil.trackPageView("/setting", getApplication());
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == backButton.getId()) {
			// The event goes to both analytics helpers before finish closes the screen.
			GAUtil.trackEvent("Setting", "TapBackButton", "-1", -1,
					getApplication());
			MPUtil.track("Setting", "TapBackButton", "-1", getApplication());
	    	finish();
		} else if (id == aboutLinearLayout.getId()) {
			Intent intent = new Intent(SettingActivity.this, AppInfoViewActivity.class);
			startActivity(intent);
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checked shows the full lists; "1" selects the simple lists (see setContentsView).
		PreferenceUtil.putString(this, "SIMPLE_MODE_KEY", isChecked ? "" : "1");

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	// ////////////////////////////////////////////////////////////////
	// private methods.

	private void init(Bundle savedInstanceState) {
		titleTextView = (TextView)findViewById(R.id.title_TextView);
		backButton = (ImageButton)findViewById(R.id.title_left_back_Button);
		aboutLinearLayout = (LinearLayout)findViewById(R.id.setting_about_LinearLayout);
		slideButton = (SlideButton)findViewById(R.id.setting_simple_mode_SlideButton);
		// Read before setContentsView so that the switch reflects the saved mode.
		simpleMode = PreferenceUtil.getString(this, "SIMPLE_MODE_KEY");
		setContentsView();
		// Registered after the switch is seeded, so the initial setChecked call does not write the
		// preference back.
		slideButton.setOnCheckedChangeListener(this);

		backButton.setOnClickListener(this);
		aboutLinearLayout.setOnClickListener(this);
	}

	/**
	 * Each network shows exactly one of its two images: "on" when linked, otherwise "off". The
	 * hidden image uses GONE, so it takes no space.
	 */
	private void updateView() {
		if (TwitterUtil.hasAccessToken(this)) {
			twitterOffImageView.setVisibility(View.GONE);
			twitterOnImageView.setVisibility(View.VISIBLE);
		} else {
			twitterOnImageView.setVisibility(View.GONE);
			twitterOffImageView.setVisibility(View.VISIBLE);
		}

		Session session = Session.getActiveSession();
		if (FacebookUtil.isFacebookLogin(session)) {
			facebookOffImageView.setVisibility(View.GONE);
			facebookOnImageView.setVisibility(View.VISIBLE);
		} else {
			facebookOnImageView.setVisibility(View.GONE);
			facebookOffImageView.setVisibility(View.VISIBLE);
		}
	}

	private void setContentsView() {

		// An empty or missing value checks the switch; any other value, such as "1", leaves it
		// unchecked.
		if (StringUtil.isEmpty(simpleMode)) {
			slideButton.setChecked(true);
		} else {
			slideButton.setChecked(false);
		}
	}

	private class SessionStatusCallback implements Session.StatusCallback {
		/**
		 * The state and exception details are ignored; any change simply refreshes both image
		 * pairs.
		 */
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			updateView();
		}
	}

	// ////////// twitter auth ///////////////////

	private void startAuthorize() {
		// The network call runs off the main thread, and the URL it returns reaches onPostExecute
		// on the main thread.
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					// Stored in a field so the token is still available when the OAuth screen
					// returns.
					twitterRequestToken = twitter.getOAuthRequestToken(twitterCallbackURL);
					return twitterRequestToken.getAuthenticationURL();
				} catch (TwitterException e) {
					// On a TwitterException the task returns null, and onPostExecute then opens
					// nothing.
					failOAuth();
					return null;
				}
			}

			@Override
			protected void onPostExecute(String url) {
				// Only a non-empty URL launches the OAuth screen.
				if(!StringUtil.isEmpty(url)){
					onSuccess(url);
				}
				return;
			}

		};
		task.execute();
	}

	/**
	 * Opens TwitterOAuthActivity with the auth URL under "url"; its result returns with request
	 * code 1.
	 */
	private void onSuccess(String url){
		Intent intent = new Intent(SettingActivity.this, TwitterOAuthActivity.class);
		intent.putExtra("url", url);
		startActivityForResult(intent, 1);
	}

	private void successOAuth(AccessToken accessToken) {
		// The token is saved before the refresh, so the hasAccessToken check in updateView sees it
		// and shows the Twitter "on" image.
		TwitterUtil.storeAccessToken(this, accessToken);
		updateView();

	}

	private void failOAuth() {
		ToastUtil.showToast(this, "Fail Twitter connection.");
	}

}
