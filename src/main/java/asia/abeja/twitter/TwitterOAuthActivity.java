/*
 * Runs the Twitter OAuth login inside a WebView and returns the access token to the caller.
 * onCreate reads the callback URL and consumer key and secret from the Intent, builds a twitter4j
 * client, and starts PreTask, which fetches a request token off the UI thread and loads the
 * authorization page. When the WebView reaches a URL beginning with the callback, the
 * oauth_verifier query parameter goes to PostTask, which exchanges it through the same client
 * holding the request token, saves the result with TwitterPreferenceManager and sets RESULT_OK
 * with the account extras. A failure or the back key finishes with the RESULT_CANCELED set first.
 */
package asia.abeja.twitter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvitix.otakucamera.share.TwitterTlsConfig;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterOAuthActivity extends Activity {
	public static final String TAG = "TwitterOAuthActivity";
	private static final boolean ENABLE_LOG = false;
	/**
	 * Keys of the result Intent extras written by PostTask.
	 */
	public static final String USER_ID = "user_id";
	public static final String SCREEN_NAME = "screen_name";
	public static final String TOKEN = "token";
	public static final String TOKEN_SECRET = "token_secret";
	/**
	 * Intent extra keys read in onCreate; all three must be present.
	 */
	public static final String CALLBACK_NAME = "callback";
	public static final String CONSUMER_KEY_NAME = "consumer_key";
	public static final String CONSUMER_SECRET_NAME = "consumer_secret";
	private static final String OAUTH_VERIFIER = "oauth_verifier";
	private Twitter mTwitter;
	private WebView mWebView;
	private String mCallback;
	private static void logd(String TAG,String msg) {
		if (ENABLE_LOG) Log.d(TAG, msg);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED); // 失敗しても返戻する値をキャンセルにセット

		// Window features must be requested before setContentView below, or Android throws.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		mWebView = new WebView(this);
		WebSettings settings = mWebView.getSettings();
		// Stops the WebView from offering to save the password typed on the login page, and
		// LOAD_NO_CACHE loads each page from the network.
		settings.setSavePassword(false);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		mWebView.setWebChromeClient(mWebChromeClient);
		mWebView.setWebViewClient(mWebViewClient);

		setContentView(mWebView);

		Intent intent = getIntent();

		mCallback = intent.getStringExtra(CALLBACK_NAME);

		String consumerKey = intent.getStringExtra(CONSUMER_KEY_NAME);
		String consumerSecret = intent.getStringExtra(CONSUMER_SECRET_NAME);
		// If any extra is missing, the activity ends at once with the cancelled result and
		// mTwitter is never created.
		if (mCallback == null || consumerKey == null || consumerSecret == null) {
			finish();
			return;
		}
		// Twitterインスタンスの生成
		ConfigurationBuilder twBuilder = new ConfigurationBuilder();

		twBuilder.setOAuthConsumerKey(consumerKey);
		twBuilder.setOAuthConsumerSecret(consumerSecret);
		TwitterTlsConfig.updateBuilder(twBuilder);

		Configuration twConfig = twBuilder.build();
		TwitterFactory twFactory = new TwitterFactory(twConfig);
		mTwitter = twFactory.getInstance();

		new PreTask().execute();

	}

	@Override
	protected void onDestroy() {
		logd(TAG,"onDestroy");
		mWebView.removeAllViews();
		mWebChromeClient = null;
		mWebViewClient = null;

		mWebView.destroy();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		logd(TAG,"onKeyDown");

		boolean ret = false;
		// Back finishes with whatever result is set, which is RESULT_CANCELED unless PostTask
		// already succeeded, and returns false; other keys get the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			logd(TAG,"finish");

			break;
		default:
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	private WebChromeClient mWebChromeClient = new WebChromeClient() {
		// プログレスバー設定
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// WebView reports 0–100 while window progress runs 0–10000, hence the factor; e.g. 42
			// becomes 4200.
			setProgress(newProgress * 100);
		};
	};

	private WebViewClient mWebViewClient = new WebViewClient() {
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			logd(TAG,"onPageStarted: " + url);

			// URLs starting with the callback are caught here as well as in
			// shouldOverrideUrlLoading, and either path starts its own PostTask with the verifier
			// from the query string.
			if ((url != null) && (url.startsWith(mCallback))) {
				logd(TAG,"startsWith: " + mCallback);
				String oauthVerifier;
				Uri uri = Uri.parse(url);
				oauthVerifier = uri.getQueryParameter(OAUTH_VERIFIER);
				// A missing verifier is only logged, and PostTask still starts with null.
				if (oauthVerifier == null) {
					Log.w(TAG,"oAuthVerifier == null");
				}
				PostTask task = new PostTask();
				task.execute(oauthVerifier);
			} else {
				super.onPageStarted(view, url, favicon);
			}
		};

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			logd(TAG,"WebViewClient.shouldOverrideUrlLoading");

			// Returning true stops the WebView from loading the callback URL itself, while other
			// URLs get the default decision.
			boolean ret = true;
			if (url != null && url.startsWith(mCallback)) {
				logd(TAG,"shouldOverrideUrlLoading" + url);

				Uri uri = Uri.parse(url);
				String oauthVerifier = uri.getQueryParameter(OAUTH_VERIFIER);
				PostTask task = new PostTask();
				task.execute(oauthVerifier);
			} else {
				ret = super.shouldOverrideUrlLoading(view, url);
			}
			return ret;
		}

		// Load errors are only logged and do not end the activity.
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			logd(TAG,"onReceivedError: " + description);

		};

		@Override
		public void onPageFinished(WebView view, String url) {
			logd(TAG,"onPageFinished: " + url);
		}

	};

	/**
	 * Fetches a request token off the UI thread, which twitter4j keeps in mTwitter for PostTask,
	 * and builds the authorization URL from it, e.g. token abc gives the configured authorization
	 * URL plus ?oauth_token=abc.
	 */
	public class PreTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			try {
				RequestToken requestToken = mTwitter.getOAuthRequestToken();
				if (requestToken != null) {
					String authUrl = mTwitter.getConfiguration().getOAuthAuthorizationURL()
							+ "?oauth_token="
							+ requestToken.getToken();

					return authUrl;
				}
			} catch (TwitterException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			setProgressBarIndeterminateVisibility(false);
			// Without an authorization URL the login cannot continue, so the activity finishes
			// with the cancelled result.
			if (result != null) {
				mWebView.loadUrl(result);
			} else {
				finish();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setProgressBarIndeterminateVisibility(true);
		}

	}

	/**
	 * Exchanges the verifier for an access token using the request token that PreTask left in
	 * mTwitter.
	 */
	public class PostTask extends AsyncTask<String, Void, AccessToken> {

		@Override
		protected AccessToken doInBackground(String... params) {
			AccessToken accessToken = null;
			// Only the first parameter is used, and any exception leaves accessToken null.
			if (params != null) {
				try {
					logd(TAG, "oauthVerifer:" + params[0]);
					accessToken = mTwitter.getOAuthAccessToken(params[0]);
				} catch (TwitterException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return accessToken;
		}

		@Override
		protected void onPostExecute(AccessToken result) {
			logd(TAG,"onPostExecute");
			super.onPostExecute(result);
			setProgressBarIndeterminateVisibility(false);
			if (result != null) {
				long userId = result.getUserId();
				String screenName = result.getScreenName();
				String token = result.getToken();
				String tokenSecret = result.getTokenSecret();
				// Saved before returning, so keyExists reports true afterwards.
				TwitterPreferenceManager.savePreference(getApplicationContext(), userId, screenName, token, tokenSecret);
				Intent intent = new Intent();
				intent.putExtra(USER_ID, userId);
				intent.putExtra(SCREEN_NAME, screenName);
				intent.putExtra(TOKEN, token);
				intent.putExtra(TOKEN_SECRET, tokenSecret);
				logd(TAG,"userId: " + userId);
				setResult(RESULT_OK, intent);
			} else {
				logd(TAG,"onPostExecute: oauthError");
			}
			logd(TAG,"onPostExecute: finish");

			// Finishes on both outcomes, and the result is RESULT_OK only when a token came back.
			finish();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setProgressBarIndeterminateVisibility(true);
		}
	}
}
