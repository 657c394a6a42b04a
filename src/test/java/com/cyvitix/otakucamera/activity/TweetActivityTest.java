/*
 * Robolectric tests of the tweet screen against the local server's Twitter endpoints and
 * ShareService. The success test first gets a real access token through twitter4j's OAuth
 * request-token, authorize and access-token steps, and stores it in the preferences. It then
 * presses the tweet button and checks that ShareService recorded the article link with the
 * hashtag. The failure test stores a token the server refuses and expects a "tweet failed" toast
 * with the screen left open. tweet() builds the activity from the "url" and "ARTICLE_ID" extras
 * and presses the button at once.
 */
package com.cyvitix.otakucamera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.cyvitix.otakucamera.R;
import com.cyvitix.otakucamera.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import standin.ShareService;
import standin.StandInServer;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

@RunWith(RobolectricTestRunner.class)
@Config(application = FreshApplication.class)
public class TweetActivityTest {

	/**
	 * The article link passed in the "url" extra. The posted text is expected to be this link
	 * followed by " #cyvitix".
	 */
	private static final String URL = "http://127.0.0.1:18080/a/101?via=twitter";

	@Test
	public void tweetsTheArticleLinkWithTheStoredToken() throws Exception {
		StandInServer.start();
		// The token has to be issued by the server, or it would not accept the tweet.
		AccessToken token = signIn();
		// The token and secret are stored under the preference keys that TweetActivity is expected
		// to read.
		PreferenceUtil.putString(RuntimeEnvironment.getApplication(), "TWITTER_ACCESS_TOKEN", token.getToken());
		PreferenceUtil.putString(RuntimeEnvironment.getApplication(), "TWITTER_ACCESS_SECRET", token.getTokenSecret());

		TweetActivity tweet = tweet();

		// Posting is asynchronous, and the activity finishes after a success, so the test waits
		// for that before reading the tweets.
		Screens.until(() -> tweet.isFinishing());
		assertTrue(ShareService.tweets().contains(URL + " #cyvitix"));
	}

	@Test
	public void aTweetTheServerRefusesShowsTheFailure() throws Exception {
		StandInServer.start();
		// The server is expected to refuse the token "1-revoked", which sends the activity down
		// its failure path.
		PreferenceUtil.putString(RuntimeEnvironment.getApplication(), "TWITTER_ACCESS_TOKEN", "1-revoked");
		PreferenceUtil.putString(RuntimeEnvironment.getApplication(), "TWITTER_ACCESS_SECRET", "secret");

		TweetActivity tweet = tweet();

		// The wait ends at the first toast of any kind, and the next line checks its text.
		Screens.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("tweet failed", ShadowToast.getTextOfLatestToast());
		// On failure the activity does not finish.
		assertFalse(tweet.isFinishing());
	}

	private static TweetActivity tweet() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TweetActivity.class)
				.putExtra("url", URL).putExtra("ARTICLE_ID", "101");
		TweetActivity tweet = Robolectric.buildActivity(TweetActivity.class, intent).setup().get();
		// The click happens inside the helper, so both tests start from a tweet already sent.
		tweet.findViewById(R.id.action_tweet).performClick();
		return tweet;
	}

	/** A user's access token from the stand-in's OAuth flow (the user allows the app at once). */
	private static AccessToken signIn() throws Exception {
		Twitter twitter = new TwitterFactory().getInstance();
		// Any consumer key and secret are accepted by the server here, as the same values are used
		// for the request and access tokens.
		twitter.setOAuthConsumer("key", "secret");
		RequestToken request = twitter.getOAuthRequestToken("https://callback.example/");
		HttpURLConnection authorize = (HttpURLConnection) new URL(request.getAuthenticationURL()).openConnection();
		// Redirects are not followed, so the Location header with the verifier can be read from
		// the authorize response itself.
		authorize.setInstanceFollowRedirects(false);
		// The greedy ".*" removes everything up to the last "oauth_verifier=". Any parameters
		// after the verifier would stay in the value. A response with no Location header throws a
		// NullPointerException.
		String verifier = authorize.getHeaderField("Location").replaceAll(".*oauth_verifier=", "");
		return twitter.getOAuthAccessToken(request, verifier);
	}
}
