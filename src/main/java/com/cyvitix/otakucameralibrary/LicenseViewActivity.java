/*
 * Shows the bundled license page from the app's assets in a WebView, under an action bar whose
 * home arrow closes the screen.
 */
package com.cyvitix.otakucameralibrary;

import android.os.Bundle;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;

public class LicenseViewActivity extends SherlockActivity {

  public static int THEME = R.style.Theme_Sherlock_Light;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setTheme(LicenseViewActivity.THEME);

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    this.setContentView(R.layout.activity_licenseview);

    // The asset path is resolved inside the APK, so the page loads without a network connection.
    final WebView webView = (WebView) findViewById(R.id.lisenceWebView);
    webView.loadUrl("file:///android_asset/html/license.html");
  }

  public boolean onOptionsItemSelected(MenuItem item) {
    // ホームボタンで画面を閉じる
    switch (item.getItemId()) {
    case android.R.id.home:
      EasyTracker.getTracker().trackEvent("ui_action", "menu_item", "back", null);
      finish();
      break;

    default:
      break;
    }

    // Returns true for every item, including ones this switch ignores.
    return true;
  }
}
