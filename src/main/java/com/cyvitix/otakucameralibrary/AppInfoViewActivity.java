/*
 * Shows a bundled HTML about page in a WebView under an action bar whose home button acts as an up
 * control. Pressing that button records an analytics event and finishes the activity.
 */
package com.cyvitix.otakucameralibrary;

import android.os.Bundle;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.cyvitix.otakucamera.utils.Logger;

public class AppInfoViewActivity extends SherlockActivity
{
	public static int THEME = R.style.Theme_Sherlock_Light;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.start();
		super.onCreate(savedInstanceState);
		
		this.setTheme(THEME);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		this.setContentView(R.layout.activity_licenseview);

		// WebView
		WebView webview = (WebView) this.findViewById(R.id.lisenceWebView);
		webview.loadUrl("file:///android_asset/html/about.html");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Logger.start();
		switch (item.getItemId()) {

		case android.R.id.home:
			EasyTracker.getTracker().trackEvent("ui_action", "menu_item", "back", null);
			finish();
			break;
			
		default:
			break;
		}
		
		// True is returned for every item, including unhandled ones, so each selection is reported
		// as consumed.
		return true;
	}

}
