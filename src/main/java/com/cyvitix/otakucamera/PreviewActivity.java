/*
 * Shows the cropped photo blended with its chosen frame as a 480x480 preview, lets the user tune
 * the image filter with two seek bars, and shares or saves the result. Input comes from the
 * ImageDataHolder singleton as the cropped image, frame image and frame info. processImageAndShow
 * filters and blends these and writes the result back as the processed image, which the save and
 * upload paths then read. The share chooser dispatches to Facebook, Twitter, LINE, Path, a generic
 * send intent or saving to the gallery. Facebook runs session open, upload, comment, photo post
 * and then an entry post to the app server; Twitter runs sign-in if needed, upload, comment and
 * tweet. Most successful flows end in showRatingDialog, whose prompt is gated by a countdown kept
 * in the activity's preferences.
 */
package com.cyvitix.otakucamera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.BadTokenException;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import asia.abeja.cryption.Base64Cryption;
import asia.abeja.twitter.TwitterOAuthActivity;
import asia.abeja.twitter.TwitterPreferenceManager;
import asia.abeja.utils.NetUtil;
import asia.abeja.view.CustomProgressDialog;

import com.facebook.FacebookException;
import com.facebook.GraphUser;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Request.GraphUserCallback;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;
import com.cyvitix.otakucamera.aws.PutImageAsyncCallback;
import com.cyvitix.otakucamera.aws.PutImageAsyncTask;
import com.cyvitix.otakucamera.base.OtakuCameraActivity;
import com.cyvitix.otakucamera.model.FrameInformation;
import com.cyvitix.otakucamera.share.Line;
import com.cyvitix.otakucamera.share.PathShare;
import com.cyvitix.otakucamera.share.TwitterTlsConfig;
import com.cyvitix.otakucamera.utils.ImageDataHolder;
import com.cyvitix.otakucamera.utils.ImageFilter;
import com.cyvitix.otakucamera.utils.IntentHelper;
import com.cyvitix.otakucamera.utils.Logger;
import com.cyvitix.otakucamera.utils.MediaHelper;
import com.cyvitix.otakucamera.utils.MediaHelper.OnSavedListener;
import com.cyvitix.otakucamera.utils.QueuedHandler;
import com.cyvitix.otakucamera.utils.Tracking;
import com.whiterabbit.postman.ServerInteractionHelper;
import com.whiterabbit.postman.ServerInteractionResponseInterface;
import com.whiterabbit.postman.oauth.OAuthHelper;
import com.whiterabbit.postman.oauth.OAuthResponseInterface;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

public class PreviewActivity extends OtakuCameraActivity implements OAuthResponseInterface, ServerInteractionResponseInterface {
    /**
     * Message code that MyHandler turns into the post-failure alert. It shares the value 1 with
     * REQUEST_TWITTER_AUTH, but the two are read in separate switches (handler messages versus
     * activity results), so they do not collide.
     */
    private static final int MESSAGE_POST_IMAGE_FAILED = 1;

    private static final int REQUEST_TWITTER_AUTH = 1;

    /**
     * Output size in pixels of the blended preview; the same values go into the upload metadata as
     * width and height.
     */
    private static final int PREVIEW_WIDHT = 480;
    private static final int PREVIEW_HEIGHT = 480;

    /**
     * The edge threshold spans 20..180. The edge seek bar's max is EDGE_THRESH_MAX (160), and
     * EdgeChangeListener maps progress p to 160 - p + 20.
     */
    private static final int EDGE_THRESH_MIN = 20;
    private static final int EDGE_THRESH_MAX = 180 - 20;

    /**
     * The base-tone threshold spans 0..60. The tone seek bar's max is BASE_TONE_THRESH_MAX -
     * BASE_TONE_THRESH_MIN, and ToneChangeListener inverts its progress into that range.
     */
    private static final int BASE_TONE_THRESH_MIN = 0;
    private static final int BASE_TONE_THRESH_MAX = 80 - 20;

    private static final String TONE_IMAGE_ASSETS_DIR = "tones";
    
    /**
     * Static, so the reference is not tied to one activity instance. It is replaced on each
     * Facebook share and executed from a Runnable posted to mHandler.
     */
    private static PutImageAsyncTask putImageAndPostFacebookTask = null;
    
    /**
     * Shared filter loaded with the tone bitmaps in onCreate; processImage needs it for every
     * non-color frame.
     */
    private ImageFilter filter = null;
    
    /**
     * Both start at the middle of their range. setSeekBars uses them as the initial progress, and
     * the inverse maps return the same values (160 - 90 + 20 = 90, 60 - 30 = 30).
     */
    private int edgeThresh = 90;
    private int baseToneThresh = 30;
    /**
     * Spinner for the tweet task, created in its onPreExecute and dismissed when the task finishes
     * or is cancelled.
     */
    private ProgressDialog mDialog;
    private Twitter twitter;
    /**
     * Paused in onSaveInstanceState and resumed in onResumeFragments; it also runs Runnables
     * posted by the Facebook flows.
     */
    private final MyHandler mHandler = new MyHandler();
    
    /**
     * Callback run once requestOpenSession sees the session reach OPENED.
     */
    private static interface OnOpenSessionHandler {
        void onOpen(Session session);
    }

    /**
     * Opens the given Facebook session asking for publish permission. Only the OPENED state is
     * acted on: there the session becomes the active one and openHandler, if non-null, runs. Any
     * other state ends with no callback.
     */
    private void requestOpenSession(Session session, final OnOpenSessionHandler openHandler) {

        final Session.StatusCallback callback = new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state, Exception exception) {
                switch (state) {
                    case OPENED: {
                        // アクティブセッションを設定
                        Session.setActiveSession(session);

                        // [2]セッションオープン完了ハンドラに通知
                        if (openHandler != null) {
                            openHandler.onOpen(session);
                        }
                        
                        break;
                    }
                }
            }
        };

        // [1]ログイン要求

        final Session.OpenRequest request = new Session.OpenRequest(this);
        List<String> perm = new ArrayList<String>();
        perm.add("publish_actions");
        request.setPermissions(perm);
        request.setCallback(callback);

        // Login completes through onActivityResult, which forwards the result to the active
        // session before the status callback above can run.
        session.openForPublish(request);
    }

    /**
     * Null-tolerant release of a bitmap's pixel memory.
     */
    private void recycleBitmap(Bitmap bmp) {
        if (bmp != null) {
            bmp.recycle();
        }
    }

    /**
     * Recomputes the edge threshold only when the finger lifts, so the filter runs once per drag
     * and not for each progress step.
     */
    private class EdgeChangeListener implements OnSeekBarChangeListener {
        
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Inverted mapping: progress 0 gives 180 and progress 160 gives 20. For example,
            // progress 40 gives 160 - 40 + 20 = 140.
            int val = EDGE_THRESH_MAX - seekBar.getProgress();
            edgeThresh = val + EDGE_THRESH_MIN;
            processImageAndShow();
        }
        
    }
    
    private class ToneChangeListener implements OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Inverted like the edge bar: with a span of 60, progress 10 gives 60 - 10 + 0 = 50,
            // and progress 60 gives 0.
            int val = (BASE_TONE_THRESH_MAX - BASE_TONE_THRESH_MIN) - seekBar.getProgress();
            baseToneThresh = val + BASE_TONE_THRESH_MIN;
            processImageAndShow();
        }
    }
    
    /**
     * Decodes four tone bitmaps from the tones asset folder, hands each to the shared filter, then
     * recycles the local bitmaps. An IOException from opening an asset propagates to onCreate,
     * which sends the user home.
     */
    private ImageFilter initImageFilter() throws IOException {
        ImageFilter filter = ImageFilter.sharedInstance();
        // Requests a collection before the four decodes. An OutOfMemoryError from decoding
        // propagates to onCreate, which also sends the user home.
        System.gc();
        
        Bitmap tone1, tone2, tone3, tone4;
        final AssetManager asset = this.getResources().getAssets();
        InputStream istream;
        istream = asset.open(TONE_IMAGE_ASSETS_DIR + "/90_480.png");
        tone1 = BitmapFactory.decodeStream(istream);
        istream.close();
        istream = asset.open(TONE_IMAGE_ASSETS_DIR + "/75_480.png");
        tone2 = BitmapFactory.decodeStream(istream);
        istream.close();
        istream = asset.open(TONE_IMAGE_ASSETS_DIR + "/50_480.png");
        tone3 = BitmapFactory.decodeStream(istream);
        istream.close();
        istream = asset.open(TONE_IMAGE_ASSETS_DIR + "/slash_02.png");
        tone4 = BitmapFactory.decodeStream(istream);
        istream.close();
        
        filter.setTone1(tone1);
        filter.setTone2(tone2);
        filter.setTone3(tone3);
        filter.setTone4(tone4);
        
        recycleBitmap(tone1);
        recycleBitmap(tone2);
        recycleBitmap(tone3);
        recycleBitmap(tone4);
        
        return filter;
    }
    
    /**
     * Color frames use the cropped image as is; other frames run it through the filter with the
     * current edge and tone thresholds. The result is then blended with the frame at 480x480.
     * Returns null if the filter throws an Exception.
     */
    private Bitmap processImage(Bitmap croppedImage, Bitmap frameImage, boolean isColor) {
        System.gc();
        Bitmap filterdImage;
        if (isColor) {
            filterdImage = croppedImage;
        } else {
            try {
                filterdImage = filter.processImage(croppedImage, edgeThresh, baseToneThresh);
            } catch (Exception e) {
                Logger.err(e);
                return null;
            }
        }
        Bitmap processedImage;
        try {
            // On OutOfMemoryError there is one retry after a collection; a second OutOfMemoryError
            // propagates to processImageAndShow.
            processedImage = ImageFilter.blendImages(filterdImage, frameImage, PREVIEW_WIDHT, PREVIEW_HEIGHT);
        } catch (OutOfMemoryError e) {
            Logger.err(e);
            System.gc();
            processedImage = ImageFilter.blendImages(filterdImage, frameImage, PREVIEW_WIDHT, PREVIEW_HEIGHT);
        }
        
        // Frees the filter's intermediate bitmap but never the cropped image, which
        // ImageDataHolder still holds and later passes reuse.
        if (filterdImage != null && filterdImage != croppedImage) filterdImage.recycle();
        return processedImage;
    }
    
    /**
     * Re-renders the preview from the holder's data with the current thresholds and stores the
     * result as the processed image. Called at the end of onCreate and after each seek-bar
     * release.
     */
    private void processImageAndShow() {
        final Bitmap croppedImage = ImageDataHolder.getInstance().getCroppedImage();
        final Bitmap frameImage = ImageDataHolder.getInstance().getFrameImage();
        final FrameInformation frameInfo = ImageDataHolder.getInstance().getFrameInfo();
        Bitmap processedImage;
        // Missing input closes the activity instead of rendering.
        if (croppedImage == null || frameImage == null || frameInfo == null) {
            finish();
            return;
        }

        try {
            processedImage = processImage(croppedImage, frameImage, frameInfo.isColor());
        } catch (OutOfMemoryError e) {
            // If blending runs out of memory twice, the previous processed image and the view stay
            // as they were.
            return;
        }
        
        ImageDataHolder.getInstance().setProcessedImage(processedImage);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Both sides come from the screen width, so the preview is a square as wide as the screen,
        // e.g. 1080x1080 on a 1080-pixel-wide display.
        int windowWidth = metrics.widthPixels;
        int windowHeight = metrics.widthPixels;

        final ImageView previewImageView = (ImageView) this.findViewById(R.id.previewImageView);
        previewImageView.setLayoutParams(new LinearLayout.LayoutParams(windowWidth, windowHeight, Gravity.CENTER));
        previewImageView.setImageBitmap(processedImage);
    }

    /**
     * Turns MESSAGE_POST_IMAGE_FAILED into the inherited message dialog and ignores any other
     * code.
     */
    private class MyHandler extends QueuedHandler {
        @Override
        protected void processMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_POST_IMAGE_FAILED: {
                    showMessageDialog(R.string.alert_title_post_image_error, R.string.alert_message_post_image_error);
                    break;
                }
            }
        }
    }

    /**
     * Upload callback for LINE. On failure it signals mHandler. On success it opens LINE with the
     * returned URL, but only if an app can handle the intent; otherwise nothing happens.
     */
    private class LinePutImageAsyncCallback implements PutImageAsyncCallback {

        @Override
        public void onFailedPostImage(String err) {
            mHandler.sendEmptyMessage(MESSAGE_POST_IMAGE_FAILED);
        }

        @Override
        public void onSuccessPostImage(String url) {
            Intent i = Line.createTextIntent(url);
            if (i != null && IntentHelper.isCallable(i, PreviewActivity.this)) {
                startActivity(i);
            }
        }

    }
    
    // シェアダイアログで使用するアイテムリスト
    private static final int REQUEST_SHARE_MAILER = 1000;
    /**
     * Package-private so CloseConfirmClickListener can dismiss it. Both confirm-dialog methods
     * overwrite it, so it holds the most recently built one.
     */
    Dialog mSendConfirmDialog;
    /**
     * Chooser labels in display order. showShareDialog maps the clicked index back through this
     * list, so its order defines what each row does.
     */
    private List<String> mShareItems = new ArrayList<String>();
    /**
     * Rating prompt state in the activity's preferences: the countdown, whether the user has rated
     * or declined for good, and whether the countdown was initialized.
     */
    private static final String PREF_KEY_RATING_COUNT = "PREF_KEY_RATING_COUNT";
    private static final String PREF_KEY_RATING_IS_RATED = "PREF_KEY_RATING_IS_RATED";
    private static final String PREF_KEY_RATING_NOT_FIRST = "PREF_KEY_RATING_NOT_FIRST";
    /**
     * Number of calls that count down before the prompt appears; with 2, the prompt shows on the
     * third call.
     */
    private static final int DEFAULT_RATING_COUNT = 2;

    private final Facebook facebook = new Facebook("");

    private CustomProgressDialog mProgressDialog;

    /**
     * Forwards every result to the active Facebook session first so its login can complete, then
     * handles the Twitter sign-in and mail results.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      if (Session.getActiveSession() != null) {
        Session.getActiveSession().onActivityResult(PreviewActivity.this, requestCode, resultCode, data);
      }

      switch(requestCode) {
        case REQUEST_TWITTER_AUTH: {
          if(resultCode == Activity.RESULT_OK){
            // Sign-in succeeded, so the flow continues with the upload and tweet.
            shareTwitterAction();
          }else{
            final AlertDialog.Builder a = new AlertDialog.Builder(this);
            a.setTitle(R.string.alert_title_twitter_auth_error);
            a.setMessage(R.string.alert_message_twitter_auth_error);
            a.setIcon(R.drawable.ic_launcher);
            a.setPositiveButton(R.string.alert_button_ok, null);
            a.setCancelable(false);
            a.create().show();
          }
          break;
        }

        // The mail app's result code is not checked, so the thanks dialog shows whether or not a
        // mail was sent. This case then falls through to default, which only breaks.
        case REQUEST_SHARE_MAILER: {
            showOtakuShareThanksDialog();
        }
        default: {
         break;
        }
      }

    }

    /**
     * Spinner for the Facebook photo post and the entry post. It is null while not shown, so a
     * second dismissShareProgressDialog call does nothing.
     */
    private ProgressDialog mShareProgressDialog = null;

    private void showShareProgressDialog() {
        mShareProgressDialog = new ProgressDialog(PreviewActivity.this);
        mShareProgressDialog.setMessage(getString(R.string.progress_dialog_sharing));
        mShareProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mShareProgressDialog.show();
    }

    private void dismissShareProgressDialog() {
        if (mShareProgressDialog != null) {
            mShareProgressDialog.dismiss();
            mShareProgressDialog = null;
        }
    }

    /**
     * onCreate: activity の初回起動時に呼び出される
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the layout is set before any view lookup, and the holder data is checked
        // before setSeekBars reads the frame info. The filter must also exist before
        // processImageAndShow renders.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        initializeShareItems();

        final ImageDataHolder h = ImageDataHolder.getInstance();
        final Bitmap croppedImage = h.getCroppedImage();
        final Bitmap frameImage = h.getFrameImage();
        final FrameInformation frameInfo = h.getFrameInfo();
        // Without the cropped image, frame and frame info there is nothing to preview, so the user
        // is sent home.
        if (croppedImage == null || frameImage == null || frameInfo == null) {
            super.gotoHomeActivity();
            return;
        }

        try {
            filter = initImageFilter();
        } catch (OutOfMemoryError e) {
            Logger.err(e);
            super.gotoHomeActivity();
            return;
        } catch (IOException e) {
            Logger.err(e);
            super.gotoHomeActivity();
          return;
        }

        findViewById(R.id.previewImageView).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog();
            }
        });

        setSeekBars();
        // Restores or creates the Facebook session before any share can use it.
        setFacebookSession(savedInstanceState) ;
        mProgressDialog = new CustomProgressDialog(this);
        mProgressDialog.setCancelable(false);
        
        // Prepares Path sharing; its progress later shows through mProgressDialog.
        PathShare.initialize(this);

        processImageAndShow();
    }
    
    /**
     * Keeps an existing active session. Otherwise it restores one from the saved state, and if
     * that yields none, creates a fresh session and makes it active.
     */
    private void setFacebookSession(Bundle savedInstanceState) {
        // Facebook：セッション復旧
        Session session = Session.getActiveSession();
        if (session == null) {
            if (savedInstanceState != null) {
                session = Session.restoreSession(this, null, null, savedInstanceState);
                Session.setActiveSession(session);
            }
            if (session == null) {
                session = new Session(this);
                Session.setActiveSession(session);
            }
        }
    }

    @Override
    protected void onResume() {
        Logger.start();
        super.onResume();

        final ImageDataHolder h = ImageDataHolder.getInstance();
        final Bitmap croppedImage = h.getCroppedImage();
        final Bitmap frameImage = h.getFrameImage();
        final FrameInformation frameInfo = h.getFrameInfo();
        final Bitmap processedImage = h.getProcessedImage();
        // The processed image is also required here, since save and upload read it; if it is
        // missing, the user is sent home.
        if (croppedImage == null || frameImage == null || frameInfo == null || processedImage == null) {
            super.gotoHomeActivity();
            return;
        }

        // Both registrations are undone in onPause, so OAuth and server callbacks reach this
        // activity only between onResume and onPause.
        OAuthHelper.getInstance().registerListener(this);
        ServerInteractionHelper.getInstance(this).registerEventListener(this, this);
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Restarts the handler paused in onSaveInstanceState.
        mHandler.resume();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.preview, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // Home is only tracked here; every item, including home, still goes on to the superclass.
        switch (item.getItemId()) {
        case android.R.id.home: {
            Tracking.menu("home");
            break;
        }
        case R.id.menu_item_share: {
            Tracking.menu("share");
            showShareDialog();
            break;
        }
        default:
            break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Paused before the state is saved; onResumeFragments resumes it.
        mHandler.pause();
        super.onSaveInstanceState(outState);
        Session session = Session.getActiveSession();
        if (session != null) {
            // Stores the Facebook session so setFacebookSession can restore it when the activity
            // is recreated.
            Session.saveSession(session, outState);
        }
    }
    
    /**
     * Posts the bitmap with the comment to the user's photos through the Graph API, showing a
     * spinner until the request completes. Only success is handled: the posted alert's OK opens
     * the entry-post dialog with shareUrl. On error the spinner just closes.
     */
    private void postImageToFacebook(Bitmap bmp, String message, String shareUrl) {
        Session session = Session.getActiveSession();
        showShareProgressDialog();

        Bundle parameters = new Bundle();
        parameters.putParcelable("picture", bmp);
        parameters.putString("message", message);

        Request r = new Request(session, "me/photos", parameters, HttpMethod.POST, new Request.Callback() {
          public void onCompleted(Response response) {
                PreviewActivity.this.dismissShareProgressDialog();
                FacebookException error = response.getError();
                if (error == null) {
                    final AlertDialog.Builder b = new AlertDialog.Builder(PreviewActivity.this);
                    b.setTitle(R.string.alert_title_posted);
                    b.setIcon(R.drawable.ic_launcher);
                    b.setPositiveButton(R.string.alert_button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showOtakuSharePostDialog(shareUrl);
                        }
                    });
                    // The response can arrive after the activity's window is gone, so a
                    // BadTokenException from show is logged rather than thrown.
                    try {
                        b.create().show();
                    } catch (BadTokenException e) {
                        Logger.err(e);
                    }
                }
            }
        });

        r.executeAsync();
    }

    /**
     * Asks whether to post an entry for the uploaded image to the app's server. OK sends a POST
     * built from the URL's last path segment, a fixed name and the frame id, and the reply decides
     * between the failure alert and the thanks dialog. Close goes straight to the rating prompt.
     */
    private void showOtakuSharePostDialog(final String onomimasuUrl) {
        mSendConfirmDialog = new Dialog(this);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View innerView = inflater.inflate(R.layout.share_post_dialog, null);

        mSendConfirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSendConfirmDialog.setContentView(innerView);

        View v = innerView.findViewById(R.id.ssmd_ok_button);
        v.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                mSendConfirmDialog.dismiss();

                showShareProgressDialog();
                // 投稿情報をサーバーに送信する
                final ImageDataHolder dataHolder = ImageDataHolder.getInstance();
                // The frame id is the frame's package name prefixed with the app's package.
                final String frameId = "com.cyvitix.otakucamera." + dataHolder.getFrameInfo().getPackageName();
                // String.split drops trailing empty strings, so both a/b/xyz and a/b/xyz/ give
                // xyz; a URL with no slash is used whole.
                final String[] tokens = onomimasuUrl.split("/");
                final String urlId = tokens[tokens.length - 1];

                final String name = "noname"; // FIXME: とりあえずこの値

                // The request URL comes from a string resource formatted with the URL id, the name
                // and the frame id.
                final HttpPost postReq = new HttpPost(PreviewActivity.this.getString(R.string.url_post_entry, urlId, name, frameId));
                new RemoteFileReader(postReq)
                .setBasicAuth("otakucamera_android", Base64Cryption.xor_decode_Base64(""))
                .setListener(new RemoteFileReader.ParseListener() {
                    @Override
                    public void onParse(RemoteFileReader reader, String data) {
                        dismissShareProgressDialog();
                        // A null reply means the request failed; the failure alert is routed
                        // through mHandler.
                        if (data == null) {
                            mHandler.sendEmptyMessage(MESSAGE_POST_IMAGE_FAILED);
                        } else {
                            showOtakuShareThanksDialog();
                        }
                    }
                })
                .execute();
            }
        });

        v = innerView.findViewById(R.id.ssmd_close_button);
        v.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                mSendConfirmDialog.dismiss();
                showRatingDialog();
            }
        });
        // Cancelling with back closes the dialog with neither the server post nor the rating
        // prompt.
        mSendConfirmDialog.setCancelable(true);
        mSendConfirmDialog.show();
    }

    /**
     * Confirm dialog for mailing the share URL. OK opens the mail app with shareUrl; Close
     * dismisses the dialog and shows the rating prompt through CloseConfirmClickListener.
     */
    private void showShareConfirmSendDialog(String onomimasuUrl) {
        mSendConfirmDialog = new Dialog(this);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View innerView = inflater.inflate(R.layout.share_send_mail_dialog, null);

        mSendConfirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSendConfirmDialog.setContentView(innerView);

        final String shareUrl = onomimasuUrl;
        View v = innerView.findViewById(R.id.ssmd_ok_button);
        v.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                mSendConfirmDialog.dismiss();
                startMailerIntent(shareUrl); // シェアURLを渡すのは共有可能なように (url,ユーザ名etc)
            }
        });

        v = innerView.findViewById(R.id.ssmd_close_button);
        v.setOnClickListener(new CloseConfirmClickListener(this));

        mSendConfirmDialog.show();
    }

    /**
     * FacebookのFeed ダイアログを表示して、投稿する
     * @param imageUrl 投稿するURL
     */
    private void postToFacebookUsingDialog(String imageUrl) {
        final Bundle params = new Bundle();
        params.putString("link", imageUrl);
        // The access token is added only when the active session has one; otherwise the dialog
        // runs without it.
        if (Session.getActiveSession() != null && Session.getActiveSession().getAccessToken() != null) {
            params.putString("access_token", Session.getActiveSession().getAccessToken());
        }

        facebook.dialog(this, "stream.publish", params, new DialogListener() {
            @Override
            public void onComplete(Bundle values) {
                final String post_id = values.getString("post_id");
                // Only a returned post id counts as a post. Without one, nothing is tracked or
                // shown.
                if (post_id != null) {
                    Tracking.event("share", "post_facebook");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            final AlertDialog.Builder b = new AlertDialog.Builder(PreviewActivity.this);
                            b.setTitle(R.string.alert_title_posted);
                            b.setIcon(R.drawable.ic_launcher);
                            b.setPositiveButton(R.string.alert_button_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    showRatingDialog();
                                }
                            });
                            b.setCancelable(false);
                            b.create().show();
                        }
                    });
                }
            }

            @Override
            public void onFacebookError(FacebookError e) {
                e.printStackTrace();
            }

            @Override
            public void onError(DialogError e) {
                e.printStackTrace();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Builds a twitter4j client from the stored access token and secret, then posts msg
     * synchronously. Because it blocks on the network, it is called from the tweet task's
     * background thread, and a TwitterException reaches that caller.
     */
    private void postTweet(String msg) throws TwitterException {
      String oauthToken = TwitterPreferenceManager.getToken(getApplicationContext());
      String oauthTokenSecret = TwitterPreferenceManager.getTokenSecret(getApplicationContext());

      ConfigurationBuilder builder = new ConfigurationBuilder();
        builder.setOAuthConsumerKey("");
        builder.setOAuthConsumerSecret("");
      builder.setOAuthAccessToken(oauthToken);
      builder.setOAuthAccessTokenSecret(oauthTokenSecret);
      // Lets TwitterTlsConfig adjust the builder before the configuration is built.
      TwitterTlsConfig.updateBuilder(builder);

      twitter4j.conf.Configuration config = builder.build();
      twitter = new TwitterFactory(config).getInstance();

      twitter.updateStatus(msg);
        // Tracked only after updateStatus returns without throwing.
        Tracking.event("share", "post_twitter");
    }
    
    /**
     * Facebook step once the user is known. It builds the upload metadata, then uploads the
     * processed image: on success the comment dialog opens with the returned share URL, and on
     * failure an alert is posted to mHandler. A JSONException ends the flow after logging, with no
     * message to the user.
     */
    private void postUserInfoAndOpenShareDialog(String user_id, String user_name) {
        final JSONObject params = new JSONObject();
        try {
            params.put("social_media_type", "");
            params.put("width", PREVIEW_WIDHT);
            params.put("height", PREVIEW_HEIGHT);
            params.put("frame", ImageDataHolder.getInstance().getFrameInfo().getFrameName());
            params.put("user_id", user_id);
            params.put("user_name", user_name);
        } catch (JSONException e) {
            Logger.err(e);
            return;
        }

        final Bitmap postImage = ImageDataHolder.getInstance().getProcessedImage();
        // With no processed image to upload, the user is sent home.
        if (postImage == null) {
            super.gotoHomeActivity();
        } else {
            String frameName = ImageDataHolder.getInstance().getFrameInfo().getFrameName();
            putImageAndPostFacebookTask = new PutImageAsyncTask(PreviewActivity.this, postImage, frameName, new PutImageAsyncCallback() {
                @Override
                public void onFailedPostImage(String errorMessage) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            final AlertDialog.Builder b = new AlertDialog.Builder(PreviewActivity.this);
                            b.setTitle(R.string.alert_title_post_image_error);
                            b.setMessage(R.string.alert_message_post_image_error);
                            b.setPositiveButton(R.string.alert_button_ok, null);
                            b.setCancelable(false);
                            b.create().show();
                        }
                    });
                }
                @Override
                public void onSuccessPostImage(String shareUrl) {
                    showPostToFacebookDialog(postImage, shareUrl);
                }
            });

            // The upload starts from a Runnable on mHandler, not within this call.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    putImageAndPostFacebookTask.execute(params);
                }
                
            });
        }
    }
    
    /**
     * Facebook entry point. It makes sure a session exists, then fetches the current user and
     * continues with postUserInfoAndOpenShareDialog.
     */
    final void shareFacebookAction_new() {
        Session session = Session.getActiveSession();

        if (session == null) {
            session = new Session(this);
            Session.setActiveSession(session);
        }

        final Request meRequest = Request.newMeRequest(session, new GraphUserCallback() {
           @Override
           public void onCompleted(GraphUser user, Response response) {
               // No user means the request failed. The token is cleared and the active session
               // dropped, so the next attempt creates a new session.
               if (user == null) {
                   Session.getActiveSession().closeAndClearTokenInformation();
                   Session.setActiveSession(null);
                   // TODO: Facebookへ接続できなかった旨のUIを表示
               } else {
                   postUserInfoAndOpenShareDialog(user.getId(), user.getName());
                }
           }
        });


        // A session that is neither opened nor closed still needs login, so the me request waits
        // for the OPENED callback. Opened and closed sessions run the request at once.
        if (!session.isOpened() && !session.isClosed()) {
            requestOpenSession(session, new OnOpenSessionHandler() {
                @Override
                public void onOpen(Session session) {
                    meRequest.executeAsync();
                }
            });
        } else {
            meRequest.executeAsync();
        }
    }
    
    /**
     * Shows the rating prompt only when the preference countdown has reached zero. Rate marks the
     * prompt answered and opens the store page; Not now restarts the countdown at 2; Never marks
     * it answered so the prompt stops for good.
     */
    final void showRatingDialog() {

        initRatingCount();

        // Each call before the prompt decrements the count: with the initial 2, calls one and two
        // lower it to 1 and then 0, and the third call finds 0 and shows the prompt. The count
        // stays 0 after that, so the prompt reappears until a button changes the state.
        if (calcRatingCount()) {
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(R.string.dialog_title_rating);
            alertDialogBuilder.setPositiveButton(R.string.dialog_button_rating_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setIsRated();
                        final Uri uri = Uri.parse("market://details?id=com.cyvitix.otakucamera");
                        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                });
            alertDialogBuilder.setNeutralButton(R.string.dialog_button_rating_not_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resetRatingCount();
                    }
                });
            alertDialogBuilder.setNegativeButton(R.string.dialog_button_rating_never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setIsRated();
                    }
                });
            alertDialogBuilder.setCancelable(true);
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }


    
    /**
     * Runs the first-time setup only once, because the not-first flag guards it; later calls leave
     * the count and the rated flag untouched.
     */
    private void initRatingCount() {
        final SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        final boolean isNotFirst = pref.getBoolean(PREF_KEY_RATING_NOT_FIRST, false);

        if (!isNotFirst) {
            final SharedPreferences.Editor editor = pref.edit();
            editor.putInt(PREF_KEY_RATING_COUNT, DEFAULT_RATING_COUNT);
            editor.putBoolean(PREF_KEY_RATING_IS_RATED, false);
            editor.putBoolean(PREF_KEY_RATING_NOT_FIRST, true);
            editor.commit();
        }
    }
    
    /**
     * Returns true only when the prompt is not yet answered and the count is 0; otherwise it
     * decrements and stores a positive count. Once answered, it returns false without touching the
     * count.
     */
    private boolean calcRatingCount() {
        boolean isCounted = false;

        final SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);

        final boolean isRated = pref.getBoolean(PREF_KEY_RATING_IS_RATED, false);
        if (!isRated) {
            int count = pref.getInt(PREF_KEY_RATING_COUNT, 0);

            if (count == 0) {
                isCounted = true;
            } else {
                final SharedPreferences.Editor editor = pref.edit();
                editor.putInt(PREF_KEY_RATING_COUNT, --count);
                editor.commit();
            }
        }

        return isCounted;
    }


    /**
     * Restarts the countdown at DEFAULT_RATING_COUNT unless the prompt is already answered.
     */
    private void resetRatingCount() {
        final SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        final boolean isRated = pref.getBoolean(PREF_KEY_RATING_IS_RATED, false);

        if (!isRated) {
            final SharedPreferences.Editor editor = pref.edit();
            editor.putInt(PREF_KEY_RATING_COUNT, DEFAULT_RATING_COUNT);
            editor.commit();
        }
    }


    /**
     * Marks the prompt answered for good; from then on calcRatingCount returns false.
     */
    private void setIsRated() {
        final SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(PREF_KEY_RATING_IS_RATED, true);
        editor.commit();
    }
    
    /**
     * Share,保存するときの選択肢から選ぶダイアログを表示
     */
    final void showShareDialog() {
        // Dispatches on the clicked row's label. Twitter and Facebook first require a network
        // connection, and rows with no branch, such as Cancel, just close the list.
        final AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(R.string.alert_title_share);
        b.setIcon(R.drawable.ic_launcher);
        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String item = mShareItems.get(which);
                if (item == "Twitter") {
                    if (isConnected()) {
                        // Without a stored Twitter key the user signs in first; the result returns
                        // through onActivityResult, which then calls shareTwitterAction.
                        if (!TwitterPreferenceManager.keyExists(getApplicationContext())) {
                            PreviewActivity.this.startTwitterIntent();
                        } else {
                            trackButtonPress("share_twitter");
                            shareTwitterAction();
                        }
                    }
                } else if (item == "Facebook") {
                    if (isConnected()) {
                        trackButtonPress("share_facebook");
                        shareFacebookAction_new();
                    }
                } else if (item == "Path") {
                    // The Path spinner shows only when sharePhoto returns true; onServerResult or
                    // onServerError closes it.
                    if (PathShare.sharePhoto(PreviewActivity.this)) {
                        mProgressDialog.show();
                    }
                    trackButtonPress("share_path");
                } else if (item == "Save") {
                    trackButtonPress("save_photo");
                    // After saving, the listener shows the saved dialog, whose OK leads to the
                    // rating prompt.
                    savePhoto(new OnSavedListener() {
                        @Override
                        public void onSaved(String path, Uri uri) {
                            PreviewActivity.this.showSavedPhotoDialog();
                        }
                    });
                } else if (item == "Others") {
                    trackButtonPress("implicit_intent");
                    sendImplicitIntent();
                } else if (item == "LINE") {
                    trackButtonPress("LINE");
                    Line.share(PreviewActivity.this, PREVIEW_WIDHT, PREVIEW_HEIGHT, new LinePutImageAsyncCallback());
                }
            }
        };
        // Labels are passed in mShareItems order, which keeps each click index in step with its
        // label.
        b.setItems(mShareItems.toArray(new CharSequence[0]), listener);
        b.create().show();
    }

    /**
     * Opens the Twitter sign-in activity for result under REQUEST_TWITTER_AUTH, passing the
     * consumer credentials and a callback address as extras.
     */
    final void startTwitterIntent() {
      //Twitter画面へ遷移
      Intent intent = new Intent(PreviewActivity.this, TwitterOAuthActivity.class);

        intent.putExtra("consumer_key", "");
        intent.putExtra("consumer_secret", "");
      intent.putExtra("callback", "https://callback.example/");
        startActivityForResult(intent , REQUEST_TWITTER_AUTH);
    }

    /**
     * Opens a mail app addressed from a string resource, with a subject and a body holding a
     * default name and shareUrl. It is started for result so onActivityResult shows the thanks
     * dialog when the mail app returns.
     */
    private void startMailerIntent(String shareUrl) {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_SENDTO);
        i.setData(Uri.parse(getString(R.string.share_mail_address)));
        // 件名の用意
        i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_mail_title));
        // 本文の用意
        i.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_mail_body,
            getString(R.string.share_mail_default_name),
            shareUrl));

        startActivityForResult(i, REQUEST_SHARE_MAILER);
    }

    
    /**
     * Rebuilds the chooser labels, listing LINE only if an app can handle a LINE text intent. The
     * labels must match the strings that showShareDialog compares against.
     */
    private void initializeShareItems() {
        mShareItems.clear();
        mShareItems.add("Facebook");
        mShareItems.add("Twitter");
        Intent line = Line.createTextIntent("");
        if (line != null && IntentHelper.isCallable(line, this)) {
            mShareItems.add("LINE");
        }
        mShareItems.add("Path");
        mShareItems.add("Others");
        mShareItems.add("Save");
        mShareItems.add("Cancel");
    }

    /**
     * インテントでシェアする
     */
    private void sendImplicitIntent() {
        // The image is saved first because the send intent shares it by its content URI; if saving
        // yields no URI, nothing is sent.
        savePhoto(new OnSavedListener() {
            @Override
            public void onSaved(String path, Uri uri) {
                if (uri != null) {
                    try {
                        Intent i = new Intent(android.content.Intent.ACTION_SEND); 
                        i.setType("image/jpeg"); 
                        i.putExtra(Intent.EXTRA_STREAM, uri);
                        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); 
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    } catch (Exception e) {
                        Logger.error("Failed to send implicit intent", e);
                    }
                }
            }
        });
    }

    /**
     * 画像を保存する
     */
    private void savePhoto(OnSavedListener listener) {
        // Saves the processed image as a picture, and the listener receives the saved path and
        // URI. Failures show an alert, with one message for IOException and another for any other
        // exception.
        try {
            MediaHelper.saveBitmapAsPicture(this, ImageDataHolder.getInstance().getProcessedImage(), listener);
        } catch (IOException e) {
            Logger.err(e);
            AlertDialog.Builder b = new AlertDialog.Builder(this);
            b.setTitle(R.string.alert_title_save_image_error);
            b.setMessage(R.string.alert_message_save_image_error);
            b.setPositiveButton(R.string.alert_button_ok, null);
            b.create().show();
        } catch (Exception e) {
            Logger.err(e);
            AlertDialog.Builder b = new AlertDialog.Builder(this);
            b.setTitle(R.string.alert_title_save_image_error);
            b.setMessage(R.string.alert_message_unexpected_error);
            b.setPositiveButton(R.string.alert_button_ok, null);
            b.create().show();
        }
    }

    /**
     * Confirms the save; OK leads to the rating prompt.
     */
    private void showSavedPhotoDialog() {
        final AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(R.string.alert_title_saved);
        b.setIcon(R.drawable.ic_launcher);
        b.setPositiveButton(R.string.alert_button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PreviewActivity.this.showRatingDialog();
            }
        });
        b.create().show();
    }

    /**
     * Final step of the entry-post and mail flows; OK leads to the rating prompt. A
     * BadTokenException is logged if the window is already gone.
     */
    private void showOtakuShareThanksDialog() {
        final AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(R.string.share_dialog_message_thanks);
        b.setIcon(R.drawable.ic_launcher);
        b.setPositiveButton(R.string.alert_button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PreviewActivity.this.showRatingDialog();
            }
        });
        b.setCancelable(false);
        try {
            b.create().show();
        } catch (BadTokenException e) {
            Logger.err(e);
        }
    }

    /**
     * 画像をアップロードし、入力されたコメントと共に Twitter に投稿する
     * 投稿中はPost中ダイアログを出す
     */
    private void shareTwitterAction() {
        // The tweet task is built first but runs only from the comment dialog's OK. An AsyncTask
        // executes once, and each call of shareTwitterAction builds a new one.
        final AsyncTask<String, Void, Boolean> tweetTask = new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                try {
                    postTweet(params[0]);
                } catch (TwitterException e) {
                    Logger.err(e);
                    // Failure returns false, and onPostExecute then closes the spinner without any
                    // alert.
                    return false;
                }
                return true;
            }            

          @Override
          protected void onCancelled(){
            super.onCancelled();

            // Cancelling the task also closes the spinner opened in onPreExecute.
            mDialog.dismiss();
          }        
            
            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                mDialog.dismiss();
                if (result) {
                    final AlertDialog.Builder b = new AlertDialog.Builder(PreviewActivity.this);
                    b.setTitle(R.string.alert_title_posted);
                    b.setIcon(R.drawable.ic_launcher);
                    b.setPositiveButton(R.string.alert_button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showRatingDialog();
                        }
                    });
                    try {
                        b.create().show();
                    } catch (BadTokenException e) {
                        Logger.err(e);
                    }
                }
            }
            
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mDialog = new ProgressDialog(PreviewActivity.this);
                mDialog.setMessage(getString(R.string.progress_dialog_tweet));
                mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mDialog.show();
            }

        };

        // Upload step: the processed image goes up with the metadata built below, and on success
        // the user types a comment to tweet along with the share URL.
        final PutImageAsyncTask task = new PutImageAsyncTask(PreviewActivity.this, ImageDataHolder.getInstance().getProcessedImage(),  ImageDataHolder.getInstance().getFrameInfo().getFrameName(), new PutImageAsyncCallback() {
            @Override
            public void onFailedPostImage(String errorMessage) {
                final AlertDialog.Builder b = new AlertDialog.Builder(PreviewActivity.this);
                b.setTitle(R.string.alert_title_post_image_error);
                b.setMessage(R.string.alert_message_post_image_error);
                b.setPositiveButton(R.string.alert_button_ok, null);
                b.create().show();
            }
            @Override
            public void onSuccessPostImage(String shareUrl) {
                // The tweet becomes the typed text, a space, the URL and the hashtag; typed "hi"
                // gives "hi", a space, the URL, a space and the tag.
                final String message = shareUrl + " #OtakuCamera";
                final EditText editView = new EditText(PreviewActivity.this);
                editView.setHeight(160);
                final AlertDialog.Builder builder = new AlertDialog.Builder(PreviewActivity.this)
                .setIcon(R.drawable.ic_launcher)
                .setTitle(R.string.alert_title_tweet)
                .setView(editView)
                .setPositiveButton(R.string.alert_button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Runs the tweet task built above, whose background step posts this text.
                        tweetTask.execute(new String[]{editView.getText().toString() + " " + message});
                    }
                })
                .setNegativeButton(R.string.alert_button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                final AlertDialog alertDialog = builder.create();
                editView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            // When the field gains focus, the dialog forces the soft keyboard
                            // visible.
                            alertDialog.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        }
                    }

                });
                alertDialog.show();
            }
        });

        // User id and screen name were stored by the Twitter sign-in; they go into the upload
        // metadata.
        final Long userId = TwitterPreferenceManager.getUserId(getApplicationContext());
        final String screenName = TwitterPreferenceManager.getScreenName(getApplicationContext());
        final JSONObject params = new JSONObject();
        try {
            params.put("social_media_type", "");
            params.put("width", PREVIEW_WIDHT);
            params.put("height", PREVIEW_HEIGHT);
            params.put("frame", ImageDataHolder.getInstance().getFrameInfo().getFrameName());
            params.put("user_id", userId);
            params.put("user_name", screenName);
        } catch (JSONException e) {
            Logger.err(e);
            // エラーを無視して処理を続行する
        }

        // Starts the upload; nothing is tweeted until the user confirms the comment dialog.
        task.execute(params);
    }

    /**
     * Returns false and shows an offline alert when there is no connection, so callers simply skip
     * the share.
     */
    private boolean isConnected() {
      if(!NetUtil.isConnected(getApplicationContext())){
        new AlertDialog.Builder(this)
        .setTitle(R.string.alert_title_internet_is_offline_error)
        .setMessage(R.string.alert_message_internet_is_offline_error)
        .setPositiveButton(R.string.alert_button_ok, null)
        .create()
        .show();
        return false;
      }
      return true;
    }

    private void trackButtonPress(String key) {
        Tracking.button(key);
    }
    
    /**
     * Facebookに投稿する際のシェアコメントを受け取るダイアログを表示して、OKを押したらFacebookにPOSTする
     */
    private void showPostToFacebookDialog(final Bitmap bmp, final String shareUrl) {
        // Asks for a comment: OK posts the bitmap with it to Facebook, and Cancel does nothing.
        // The focus listener below forces the keyboard visible when the field gets focus.
        final EditText editView = new EditText(this);
        editView.setHeight(160);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this)
        .setIcon(R.drawable.ic_launcher)
        .setTitle(R.string.alert_title_share)
        .setView(editView)
        .setPositiveButton(R.string.alert_button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                postImageToFacebook(bmp, editView.getText().toString(), shareUrl);
            }
        })
        .setNegativeButton(R.string.alert_button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        final AlertDialog alertDialog = builder.create();
        editView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    alertDialog.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        alertDialog.show();
    }

    /**
     * Color frames skip the filter, so the bars are hidden. For other frames, each bar gets its
     * range and the current threshold as progress, which matches because both inverse maps leave
     * the midpoints unchanged.
     */
    private void setSeekBars() {
        final boolean isColor = ImageDataHolder.getInstance().getFrameInfo().isColor();
        if (isColor) {
            // カラーの場合はシークバーを表示しない
            findViewById(R.id.image_adjust_bars).setVisibility(View.INVISIBLE);
        } else {
            SeekBar bar = (SeekBar) this.findViewById(R.id.edgeSeekBar);
            bar.setMax(EDGE_THRESH_MAX);
            bar.setProgress(edgeThresh);
            bar.setOnSeekBarChangeListener(new EdgeChangeListener());
            bar = (SeekBar) this.findViewById(R.id.baseToneSeekBar);
            bar.setMax(BASE_TONE_THRESH_MAX - BASE_TONE_THRESH_MIN);
            bar.setProgress(baseToneThresh);
            bar.setOnSeekBarChangeListener(new ToneChangeListener());
        }
    }
    
    /**
     * OAuth認証の結果をListener経由でActivityに渡したときに呼び出される
     * Pathの場合はモーメントを投稿する
     */
    @Override
    public void onServiceAuthenticated(String serviceName) {
        // Only Path authentication is handled: a toast confirms it, and the moment photo is posted
        // with the spinner shown when posting starts.
        if (serviceName.equals(PathShare.SERVICE_NAME)) {
            Toast.makeText(getApplicationContext(), R.string.path_share_authenticated, Toast.LENGTH_SHORT).show();
            if (PathShare.postMomentPhoto(PreviewActivity.this)) {
                mProgressDialog.show();
            }
        }
    }
    
    /**
     * Server 側の処理結果を受け取る
     * Pathのときのみ処理する
     */
    @Override
    public void onServerResult(String result, String requestId) {
        // Only the moment-photo request is handled; the posted alert leads to the rating prompt.
        if (requestId .equals(PathShare.REQUEST_MOMENT_PHOTO)) {
            final AlertDialog.Builder b = new AlertDialog.Builder(PreviewActivity.this);
            b.setTitle(R.string.path_share_moment_posted);
            b.setIcon(R.drawable.ic_launcher);
            b.setPositiveButton(R.string.alert_button_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showRatingDialog();
                }
            });
            try {
                b.create().show();
            } catch (BadTokenException e) {
                Logger.err(e);
            }
            // The Path spinner closes even when showing the alert failed.
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onServerError(String err, String requestId) {
        // Shows the server error text in a toast and closes the Path spinner.
        if (requestId .equals(PathShare.REQUEST_MOMENT_PHOTO)) {
            Toast.makeText(getApplicationContext(), getString(R.string.path_share_moment_failed, err), Toast.LENGTH_SHORT).show();
            mProgressDialog.dismiss();
        }
    }

    /**
     * Authentication failures are ignored, and no message is shown.
     */
    @Override
    public void onServiceAuthenticationFailed(String serviceName, String message) {
    }

    @Override
    protected void onPause() {
        // Undoes the registrations made in onResume.
        OAuthHelper.getInstance().unregisterListener();
        ServerInteractionHelper.getInstance(this).unregisterEventListener(this, this);
        super.onPause();
    }
}
