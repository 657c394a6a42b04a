package asia.abeja.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.cyvitix.otakucamera.CameraTestSupport;
import com.cyvitix.otakucamera.share.TwitterTlsConfig;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import standin.ShareService;
import standin.StandInServer;
import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

@RunWith(RobolectricTestRunner.class)
public class TwitterOAuthActivityTest {

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
	}

	/** Signs in as the share screen asks: the WebView's page sends the browser on to the callback URL. */
	private Activity signIn() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TwitterOAuthActivity.class)
				.putExtra("consumer_key", "").putExtra("consumer_secret", "")
				.putExtra("callback", "https://callback.example/");
		final Activity activity = Robolectric.buildActivity(TwitterOAuthActivity.class, intent).setup().get();
		final ShadowWebView page = shadowOf(findWebView(activity));
		CameraTestSupport.waitFor(() -> page.getLastLoadedUrl() != null);

		HttpURLConnection authorize = (HttpURLConnection) new URL(page.getLastLoadedUrl()).openConnection();
		authorize.setInstanceFollowRedirects(false);
		String callback = authorize.getHeaderField("Location");
		assertNotNull(callback);
		page.getWebViewClient().shouldOverrideUrlLoading(findWebView(activity), callback);
		CameraTestSupport.waitFor(() -> activity.isFinishing());
		return activity;
	}

	private static WebView findWebView(Activity activity) {
		android.view.ViewGroup content = activity.findViewById(android.R.id.content);
		return (WebView) content.getChildAt(0);
	}

	@Test
	public void handedTheCallbackUrlStoresTheAccessToken() throws Exception {
		Activity activity = signIn();

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(TwitterPreferenceManager.keyExists(activity));
		assertTrue(TwitterPreferenceManager.getToken(activity).length() > 0);
		assertTrue(TwitterPreferenceManager.getScreenName(activity).length() > 0);
	}

	@Test
	public void tweetWithThatTokenReachesTheServerWithItsText() throws Exception {
		Activity activity = signIn();
		ConfigurationBuilder builder = new ConfigurationBuilder();
		builder.setOAuthConsumerKey("");
		builder.setOAuthConsumerSecret("");
		builder.setOAuthAccessToken(TwitterPreferenceManager.getToken(activity));
		builder.setOAuthAccessTokenSecret(TwitterPreferenceManager.getTokenSecret(activity));
		TwitterTlsConfig.updateBuilder(builder);

		new TwitterFactory(builder.build()).getInstance().updateStatus("hello http://127.0.0.1/p/x #OtakuCamera");

		List<String> tweets = ShareService.tweets();
		assertEquals("hello http://127.0.0.1/p/x #OtakuCamera", tweets.get(tweets.size() - 1));
	}
}
