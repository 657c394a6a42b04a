package com.cyvitix.otakucamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import asia.abeja.twitter.TwitterOAuthActivity;
import asia.abeja.twitter.TwitterPreferenceManager;

import com.cyvitix.otakucamera.aws.MediaStoreProvider;
import com.facebook.Session;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.ShareService;
import standin.StandInServer;

@RunWith(ApacheHttpTestRunner.class)
@Config(application = CameraScreensTestApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewShareTest {
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    private PreviewActivity preview;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs();
        PreviewActivityTest.holdPhotoAndFrame();
        preview = Robolectric.buildActivity(PreviewActivity.class).setup().get();
    }

    /** Waits for the dialog with this title to be on top. */
    private void awaitDialog(int title) throws Exception {
        final String text = preview.getString(title);
        CameraTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && text.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        assertEquals(text, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    /** Types into the comment dialog on top and presses OK. */
    private static void comment(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int communityRows() throws Exception {
        HttpURLConnection list = (HttpURLConnection) new URL(
                "http://127.0.0.1:18080/community/list?order=new&limit=20&offset=0").openConnection();
        list.setRequestProperty("Authorization", "Basic b3Rha3VjYW1lcmFfYW5kcm9pZDo=");
        return new String(list.getInputStream().readAllBytes()).split("\n").length;
    }

    /** Shares to Facebook up to the question whether to enter the photo in the community; presses its OK. */
    private void shareToFacebookAndEnterTheCommunity(boolean serverAnswers) throws Exception {
        PreviewActivityTest.share(preview, "Facebook");
        awaitDialog(R.string.alert_title_share);
        comment("my photo");
        awaitDialog(R.string.alert_title_posted);
        PreviewActivityTest.titleAfterOk(preview);
        if (!serverAnswers) {
            StandInServer.stop();
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.ssmd_ok_button).performClick();
    }

    @Test
    public void facebookUploadsThePhotoPostsItAndEntersItInTheCommunity() throws Exception {
        shareToFacebookAndEnterTheCommunity(true);
        awaitDialog(R.string.share_dialog_message_thanks);
        assertEquals(4, communityRows());
    }

    @Test
    public void aCommunityEntryThatFailsIsNotThanked() throws Exception {
        shareToFacebookAndEnterTheCommunity(false);
        awaitDialog(R.string.alert_title_post_image_error);
    }

    /** Signs in on the OAuth screen the preview opened, as the user would, and hands its result back. */
    private void signInToTwitter() throws Exception {
        Intent request = shadowOf(preview).getNextStartedActivityForResult().intent;
        assertEquals(TwitterOAuthActivity.class.getName(), request.getComponent().getClassName());
        final Activity oauth = Robolectric.buildActivity(TwitterOAuthActivity.class, request).setup().get();
        final WebView page = (WebView) ((android.view.ViewGroup) oauth.findViewById(android.R.id.content)).getChildAt(0);
        CameraTestSupport.waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
        HttpURLConnection authorize = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
        authorize.setInstanceFollowRedirects(false);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, authorize.getHeaderField("Location"));
        CameraTestSupport.waitFor(() -> oauth.isFinishing());
        shadowOf(preview).receiveResult(request, shadowOf(oauth).getResultCode(), shadowOf(oauth).getResultIntent());
    }

    @Test
    public void twitterSignsInUploadsThePhotoAndTweetsItsUrl() throws Exception {
        PreviewActivityTest.share(preview, "Twitter");
        signInToTwitter();
        awaitDialog(R.string.alert_title_tweet);
        comment("my photo");
        awaitDialog(R.string.alert_title_posted);

        List<String> tweets = ShareService.tweets();
        String tweet = tweets.get(tweets.size() - 1);
        assertTrue(tweet, tweet.startsWith("my photo http://127.0.0.1:18080/p/") && tweet.endsWith(" #OtakuCamera"));
    }

    @Test
    public void aFailedTwitterSignInSaysSo() throws Exception {
        PreviewActivityTest.share(preview, "Twitter");
        // a Facebook user lookup that failed meanwhile left no active session
        Session.setActiveSession(null);
        Intent request = shadowOf(preview).getNextStartedActivityForResult().intent;
        shadowOf(preview).receiveResult(request, Activity.RESULT_CANCELED, null);

        awaitDialog(R.string.alert_title_twitter_auth_error);
    }

    @Test
    public void aTweetWithATokenTheServerNoLongerKnowsIsRefused() throws Exception {
        TwitterPreferenceManager.savePreference(preview, 7L, "someone", "revoked-token", "revoked-secret");
        int before = ShareService.tweets().size();
        PreviewActivityTest.share(preview, "Twitter");
        awaitDialog(R.string.alert_title_tweet);
        comment("my photo");
        final Dialog progress = ShadowDialog.getLatestDialog();
        CameraTestSupport.waitFor(() -> !progress.isShowing());

        assertEquals(before, ShareService.tweets().size());
        assertFalse(preview.getString(R.string.alert_title_posted).equals(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
    }

    @Test
    public void lineUploadsThePhotoAndSendsItsUrlThroughLine() throws Exception {
        ComponentName line = new ComponentName("jp.naver.line.android", "jp.naver.line.android.Main");
        IntentFilter text = new IntentFilter(Intent.ACTION_VIEW);
        text.addCategory(Intent.CATEGORY_DEFAULT);
        text.addDataScheme("line");
        shadowOf(preview.getPackageManager()).addActivityIfNotPresent(line);
        shadowOf(preview.getPackageManager()).addIntentFilterForActivity(line, text);
        final PreviewActivity withLine = Robolectric.buildActivity(PreviewActivity.class).setup().get();

        PreviewActivityTest.share(withLine, "LINE");
        CameraTestSupport.waitFor(() -> shadowOf(withLine).peekNextStartedActivity() != null);
        String sent = shadowOf(withLine).getNextStartedActivity().getDataString();
        assertTrue(sent, sent.startsWith("line://msg/text/http%3A%2F%2F127.0.0.1%3A18080%2Fp%2F"));
    }

    @Test
    public void pathSignsInAndPostsTheMoment() throws Exception {
        int before = ShareService.moments().size();
        PreviewActivityTest.share(preview, "Path");
        awaitDialog(R.string.path_share_moment_posted);

        assertEquals(before + 1, ShareService.moments().size());
    }
}
