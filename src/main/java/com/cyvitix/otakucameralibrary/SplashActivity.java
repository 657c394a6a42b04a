/*
 * Shows a splash for SPLASH_TIME milliseconds, runs DefaultPackageInstaller and then opens
 * HomeActivity. An image URI that came with the launch intent is passed on as data with
 * ACTION_GET_CONTENT. Because the static isStarted flag outlives instances, only the first launch
 * in a process gets the delay; later launches go straight to HomeActivity from onStart and finish
 * once it returns a result.
 */
package com.cyvitix.otakucameralibrary;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.actionbarsherlock.app.SherlockActivity;
import com.cyvitix.otakucameralibrary.installer.DefaultPackageInstaller;
import com.cyvitix.otakucamera.App;

public class SplashActivity extends SherlockActivity {

  private final int SPLASH_TIME = 1500;
  private static final int REQUEST_HOME = 0;
  /**
   * Static, so it stays set across new SplashActivity instances for the life of the process.
   */
  private static boolean isStarted = false;
  private Handler hdl = new Handler();
  private Uri externalUri = null; // I/Oクラスではない事に注意

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    setTheme(App.APP_THEME_NO_ACTION_BAR);
    super.onCreate(savedInstanceState);
    this.handleReceiveImageOnCreate();
    if (!isStarted) {
      // Only the first launch schedules the delayed handler; later ones rely on onStart.
      hdl.postDelayed(new SplashHandler(), SPLASH_TIME);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Drops a pending SplashHandler so it can't run after the activity is gone.
    hdl.removeCallbacksAndMessages(null);
  }

  protected void onStart() {
    super.onStart();

    // 戻ってくる用
    if (isStarted) {

      // For returning launches, HomeActivity is started at once, with the same URI forwarding as
      // SplashHandler.
      final Intent intent = new Intent(this, HomeActivity.class);
      if (this.externalUri != null) {
        intent.setData(this.externalUri);
        intent.setAction(Intent.ACTION_GET_CONTENT);
      }

      startActivityForResult(intent, REQUEST_HOME);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
    case REQUEST_HOME:
      // Any return from HomeActivity closes the splash, so it is never shown as a screen of its
      // own.
      this.finish();
      break;
    }
  }

  private class SplashHandler implements Runnable {
    public void run() {

      // パッケージインストーラの起動
      final DefaultPackageInstaller pi = new DefaultPackageInstaller(getApplicationContext());
      // The install runs on the main thread inside the delayed callback, before HomeActivity is
      // started.
      pi.install();

      final Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

      if (externalUri != null) {
        intent.setData(externalUri);
        intent.setAction(Intent.ACTION_GET_CONTENT);
      }

      startActivityForResult(intent, REQUEST_HOME);

      // Set before finishing, so every later launch skips the splash delay.
      isStarted = true;

      SplashActivity.this.finish();
    }
  }

  private void handleReceiveImageOnCreate() {
    final Intent i = this.getIntent();
    final String action = i.getAction();
    // Intent data is used unless the action is ACTION_SEND, where EXTRA_STREAM replaces it.
    externalUri = i.getData();

    if (Intent.ACTION_SEND.equals(action)) {
      externalUri = (Uri) i.getParcelableExtra(Intent.EXTRA_STREAM);
    }
  }

}
