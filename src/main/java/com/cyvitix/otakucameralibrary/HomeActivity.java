/*
 * Runs the start screen, which gets an image from the camera, the gallery or the intent that
 * launched it, and then hands it to FrameSelectActivity. Each source decodes the picture into a
 * bitmap no larger than a square of the screen width and stores it in the ImageDataHolder
 * singleton, and FrameSelectActivity is started without extras. mImageUri is the one piece of
 * state shared across calls. onCameraSelected fills it, the saved-state bundle carries it across
 * recreation, and onActivityResult uses it up. The logo opens the app-info screen, and the store
 * button opens the frame store only when the device is online.
 */
package com.cyvitix.otakucameralibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import asia.abeja.image.BitmapImageResizer;
import asia.abeja.image.ImageUtils;
import asia.abeja.utils.NetUtil;

import com.actionbarsherlock.app.SherlockActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.cyvitix.otakucameralibrary.config.ConstFramePackageInfo;
import com.cyvitix.otakucameralibrary.utils.ImageDataHolder;
import com.cyvitix.otakucamera.utils.Logger;
import com.cyvitix.otakucamera.App;

import java.io.IOException;

public class HomeActivity extends SherlockActivity {

  /**
   * MediaStore entry reserved before the camera is launched, so the camera app can write into it.
   * It is saved under "EXT_IMAGE_URI" so it survives the activity being recreated while the camera
   * is in front, and it is cleared once a capture has been consumed.
   */
  private Uri            mImageUri         = null;
  private static final String TAG = "HomeActivity";

  public static final int REQUEST_EXTERNAL_INTENT = 2;
  /**
   * Request codes that pick which branch of onActivityResult handles a returning activity.
   */
  private static final int REQUEST_IMAGE_CAPTURE   = 0;
  private static final int REQUEST_GALLARY         = 1;

  int                    aboutSelectIndex  = 0;
  /**
   * Index 0 and index 1 of these labels match the two branches of the item listener in
   * showAboutDialog.
   */
  final String[]         aboutDialogItems  = { "About", "Libraries" };

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    // Set before super.onCreate and before inflating, so the window and the layout are built with
    // this theme.
    setTheme(App.APP_THEME_NO_ACTION_BAR);
    super.onCreate(savedInstanceState);

    final RelativeLayout lv = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_home, null);
    this.setContentView(lv);

    // Runs on the first onCreate only; a recreated screen has already handled the launch intent.
    if (savedInstanceState == null) {
      this.handleReceiveImageOnCreate();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  public boolean onKeyDown(final int keyCode, final KeyEvent event) {
    boolean ret = true;
    // backキーでアプリを終了させる
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      this.finish();
    }
    else {
      // Back is consumed and closes the screen; any other key gets the default handling and its
      // return value.
      ret = super.onKeyDown(keyCode, event);
    }
    return ret;
  }

  @Override
  protected void onRestoreInstanceState(final Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    final String str = savedInstanceState.getString("EXT_IMAGE_URI");
    // The key must match onSaveInstanceState. When it is missing, mImageUri stays null, so a later
    // camera result can only use the URI the camera returns in its own data.
    if (str == null) {
      Log.w(TAG, "str == null");
    }
    else {
      this.mImageUri = Uri.parse(str);
    }
  }

  @Override
  protected void onSaveInstanceState(final Bundle outState) {
    super.onSaveInstanceState(outState);
    // Written only while a capture is pending, which is what produces the missing-key case on
    // restore.
    if (this.mImageUri != null) {
      outState.putString("EXT_IMAGE_URI", this.mImageUri.toString());
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    EasyTracker.getInstance().activityStart(this);
    // Runs on every onStart, so the listeners are set again each time the screen becomes visible;
    // each setOnClickListener call replaces the earlier one.
    this.setButtons();
  }

  @Override
  public void onStop() {
    super.onStop();
    EasyTracker.getInstance().activityStop(this);
  }

  private void setButtons() {
    final ImageView logoView = (ImageView) this.findViewById(R.id.homeLogoView);
    logoView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        showAppInfoView();
      }
    });

    final Button cameraButton = (Button) this.findViewById(R.id.camera_button);
    cameraButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(final View v) {
        EasyTracker.getTracker().trackEvent("ui_action", "button_press", "camera", null);
        onCameraSelected();
      }
    });

    final Button photoButton = (Button) this.findViewById(R.id.photo_button);
    photoButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(final View v) {
        EasyTracker.getTracker().trackEvent("ui_action", "button_press", "photo", null);
        onPhotoSelected();
      }
    });

    ConstFramePackageInfo.getInstance().areNewPackagesComing();

    final Button storeButton = (Button) this.findViewById(R.id.framestore_button);
    storeButton.setBackgroundResource(R.drawable.button_framestore);
    storeButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(final View v) {

        if (!NetUtil.isConnected(getApplicationContext())) // オフラインでないかチェック
        {
          // When offline, only an alert is shown, and its OK button has a null listener, so it
          // just closes the dialog.
          final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(HomeActivity.this);
          alertDialogBuilder.setTitle(R.string.alert_title_internet_is_offline_error);
          alertDialogBuilder.setMessage(R.string.alert_message_internet_is_offline_error);
          alertDialogBuilder.setPositiveButton(R.string.alert_button_ok, null);
          alertDialogBuilder.create().show();
        } else {
          EasyTracker.getTracker().trackEvent("ui_action", "button_press", "store", null);
          final Intent intent = new Intent(getApplicationContext(), FrameStoreListActivity.class);
          startActivity(intent);
        }
      }
    });
  }

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

    if (requestCode == REQUEST_IMAGE_CAPTURE) {
      if (resultCode == Activity.RESULT_OK) {
        Uri uri = null;

        // Some camera apps return the saved image's URI in the result; others return no data and
        // write only to EXTRA_OUTPUT, so the reserved mImageUri is the fallback.
        if ((data != null) && (data.getData() != null)) {
          uri = data.getData();
        } else {
          uri = this.mImageUri;
        }

        if (uri == null) {
          Log.e(TAG, "uri == null");

          final AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
          dlgBuilder.setTitle(R.string.alert_title_image_open_error);
          dlgBuilder.setMessage(R.string.alert_message_image_open_error);
          dlgBuilder.setIcon(R.drawable.ic_launcher);
          dlgBuilder.setPositiveButton("OK", null);
          dlgBuilder.create();
          dlgBuilder.show();

        } else {

          // The decode bound is a square of the screen width because both values are read from
          // widthPixels; for example, a 720x1280 screen gives 720x720.
          final DisplayMetrics metrix = new DisplayMetrics();
          this.getWindowManager().getDefaultDisplay().getMetrics(metrix);

          final int width = metrix.widthPixels;
          final int height = metrix.widthPixels;

          final String filepath = ImageUtils.getPath(this.getApplicationContext(), uri);

          Bitmap resized;
          try {
            // 画像ファイルを読み込む
            resized = BitmapImageResizer.decodeSampledBitmapFromFile(filepath, width, height);
            // A null decode is turned into an exception so it goes through the same error dialog
            // and early return as a failed read.
            if (resized == null) {
              throw new IOException("captured image cannot be decoded: " + filepath);
            }
            // The holder is the only route by which the bitmap reaches FrameSelectActivity.
            ImageDataHolder.getInstance().setCapturedImage(resized);
          }
          catch (final Exception e) {
            // 画像ファイルの読み込みに失敗
            e.printStackTrace();

            final AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
            dlgBuilder.setTitle(R.string.alert_title_image_open_error);
            dlgBuilder.setMessage(R.string.alert_message_image_open_error);
            dlgBuilder.setIcon(R.drawable.ic_launcher);
            dlgBuilder.setPositiveButton("OK", null);
            dlgBuilder.create();
            dlgBuilder.show();
            // Returning here skips removeImage, so the captured file is left in place when
            // decoding fails.
            return;
          }

          // Called only after the bitmap is held in memory, so nothing still needs to read from
          // uri.
          ImageUtils.removeImage(this.getApplicationContext(), uri);
          // A camera that returned its own entry left the reserved one empty.
          if ((this.mImageUri != null) && !this.mImageUri.equals(uri)) {
            this.getContentResolver().delete(this.mImageUri, null, null);
          }
          // Cleared so the saved state no longer carries an entry that has already been consumed.
          this.mImageUri = null;

          final Intent intent = new Intent(this, FrameSelectActivity.class);
          startActivity(intent);
        }
      } else {
        // 実行結果キャンセル時。
        if (this.mImageUri != null) {
          // カメラで直接取る場合に空のuriが作られるので実行を中断した場合、削除する。
          this.getContentResolver().delete(this.mImageUri, null, null);
        }
      }
    } else if (requestCode == REQUEST_GALLARY) {
      if (resultCode == Activity.RESULT_OK) {
        // ギャラリーから選択したuri
        final Uri uri = data.getData();
        // Moves on only when decoding succeeded; SetCaptureImage has already shown any error
        // dialog itself.
        if (SetCaptureImage(uri)) {
          final Intent intent = new Intent(this, FrameSelectActivity.class);
          startActivity(intent);
        }
      }
    }
  }

  /**
   * Decodes a content URI through the resolver, bounded like the camera path. Catching Throwable
   * also covers errors such as running out of memory, which show a dialog and return false. A null
   * bitmap returns false with no dialog, and success stores the bitmap in the holder and returns
   * true. Gallery results and launch intents both use it.
   */
  private boolean SetCaptureImage(Uri uri) {
    boolean ret = false;

    // Uses the resource display metrics, again taking the width for both bounds.
    final DisplayMetrics metrix = this.getResources().getDisplayMetrics();

    final int width = metrix.widthPixels;
    final int height = metrix.widthPixels;

    Bitmap resized;
    try {
      resized = BitmapImageResizer.decodeSampledBitmapFromUri(this.getApplicationContext(), uri, width, height);
    }
    catch (final Throwable e) {
      Logger.err(e);

      final AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
      dlgBuilder.setTitle(R.string.alert_title_image_open_error);
      dlgBuilder.setMessage(R.string.alert_message_image_open_error);
      dlgBuilder.setIcon(R.drawable.ic_launcher);
      dlgBuilder.setPositiveButton("OK", null);
      dlgBuilder.create();
      dlgBuilder.show();

      return ret;
    }

    if (resized == null) {
      Logger.warm("resized image is null");
      Log.e(TAG, "");
    } else {
      Logger.debug("setCapturedImage");
      ImageDataHolder.getInstance().setCapturedImage(resized);
      ret = true;
    }

    return ret;
  }

  private void onCameraSelected() {
    // Each new capture starts with the holder flushed.
    ImageDataHolder.getInstance().flushImages();

    // フォトデータを保存するための一時ファイル(URI)を作成
    final String filename = System.currentTimeMillis() + ".jpg";
    final ContentValues values = new ContentValues();
    values.put(MediaStore.Images.Media.TITLE, filename);
    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

    // Reset before the insert, so a failed insert can't leave an older entry behind to be used or
    // deleted later.
    this.mImageUri = null;

    try {
      // Reserves a row in the external images store for the camera to fill. A provider that
      // refuses the insert throws UnsupportedOperationException, which ends the attempt with an
      // error dialog.
      this.mImageUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }
    catch (final UnsupportedOperationException e) {
      Logger.warm(e);

      final AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
      dlgBuilder.setTitle(R.string.alert_title_image_open_error);
      dlgBuilder.setMessage(R.string.alert_message_image_open_error);
      dlgBuilder.setIcon(R.drawable.ic_launcher);
      dlgBuilder.setPositiveButton("OK", null);
      dlgBuilder.create();
      dlgBuilder.show();

      return;
    }

    // insert can also return null, and then no camera is launched.
    if (this.mImageUri == null) {
      Toast.makeText(this.getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
      Log.e(TAG, "mImageUri == null");
    } else {
      final Intent intent = new Intent();
      intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
      // EXTRA_OUTPUT tells the camera app where to write the full image; the result comes back
      // under REQUEST_IMAGE_CAPTURE.
      intent.putExtra(MediaStore.EXTRA_OUTPUT, this.mImageUri);
      startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
    }
  }

  private void onPhotoSelected() {
    // ギャラリーから写真を選択する。
    final Intent intentChoose = new Intent();
    intentChoose.setType("image/*");
    intentChoose.setAction(Intent.ACTION_PICK);
    // Lets the user pick any image type; the chosen URI arrives in onActivityResult under
    // REQUEST_GALLARY.
    startActivityForResult(intentChoose, REQUEST_GALLARY);
  }

  private void showAboutDialog() {
    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(R.string.dialog_title_logout);
    builder.setIcon(R.drawable.ic_launcher);
    builder.setItems(this.aboutDialogItems, new DialogInterface.OnClickListener() {
      public void onClick(final DialogInterface dialog, final int which) {
        // which is the tapped row's index in aboutDialogItems.
        if (which == 0) {
          final Uri uri = Uri.parse("http://photoapp.example/");
          final Intent i = new Intent(Intent.ACTION_VIEW, uri);
          startActivity(i);
        } else if (which == 1) {
          final Intent intent = new Intent(HomeActivity.this, LicenseViewActivity.class);
          startActivity(intent);
        }
      }
    });
    builder.setNegativeButton(R.string.alert_button_cancel, null);
    builder.create().show();
  }

  /**
   * The URI comes from the intent data by default, and an ACTION_SEND intent replaces it with
   * EXTRA_STREAM; the ACTION_GET_CONTENT branch reads the same data again. SplashActivity forwards
   * a shared image as data with ACTION_GET_CONTENT. Returns true only when FrameSelectActivity was
   * started.
   */
  private boolean handleReceiveImageOnCreate() {
    boolean ret = false;

    final Intent receivedIntent = this.getIntent();
    final String action = receivedIntent.getAction();
    Uri uri = receivedIntent.getData();

    if (Intent.ACTION_GET_CONTENT.equals(action)) {
      uri = receivedIntent.getData();
    }

    if (Intent.ACTION_SEND.equals(action)) {
      uri = (Uri) receivedIntent.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    if ((uri != null) && SetCaptureImage(uri)) {
      final Intent outIntent = new Intent(this, FrameSelectActivity.class);
      startActivity(outIntent);
      ret = true;
    }

    return ret;
  }

  /**
   * Package-private; the logo click listener calls it.
   */
  void showAppInfoView() {
    final Intent intent = new Intent(this, AppInfoViewActivity.class);
    startActivity(intent);
  }
}
