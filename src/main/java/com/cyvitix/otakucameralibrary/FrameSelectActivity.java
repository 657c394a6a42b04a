/*
 * Receives callbacks from the frame grid and package selection fragments and routes them. A
 * package choice reloads the grid, and a frame tap opens TrimmingActivity. The action bar offers
 * continuing with no frame, the shop, or home. onResume sends the user home whenever
 * ImageDataHolder holds no captured image.
 */
package com.cyvitix.otakucameralibrary;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.cyvitix.otakucameralibrary.base.BaseFragmentActivity;
import com.cyvitix.otakucameralibrary.flag.PackageSelectFragment;
import com.cyvitix.otakucamera.model.FrameInformation;
import com.cyvitix.otakucameralibrary.model.FramePackageInfo;
import com.cyvitix.otakucameralibrary.utils.ImageDataHolder;
import com.cyvitix.otakucamera.utils.Logger;
import com.cyvitix.otakucamera.App;

public class FrameSelectActivity extends BaseFragmentActivity 
		implements FrameGridFragment.FrameSelectedListener, 
					PackageSelectFragment.FramePackageSelectListener {

	FrameGridFragment frameGridFragment = null;
	private final int MENU_STORE = 1;
	private final int MENU_NEXT = 2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.start();
		
		// The theme is applied before super.onCreate, so it is in effect when the action bar and
		// layout are created.
		this.setTheme(App.APP_THEME);
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.setContentView(R.layout.acvivity_frameselect);
	}

	@Override
	protected void onDestroy() {
		Logger.start();
		
		super.onDestroy();
		System.gc();
	}

	@Override
	protected void onPause() {
		Logger.start();
		
		super.onPause();
	}

	@Override
	protected void onResume() {
		Logger.start();
		
		super.onResume();
		Bitmap capturedImage = ImageDataHolder.getInstance().getCapturedImage();
		// This is checked on every resume, not just at creation, so returning here after the
		// captured image is gone also leads home.
		if (capturedImage == null) super.gotoHomeActivity();
	}

	@Override
	public void onStart() {
		Logger.start();
		
		super.onStart();
		// Start the analytics tracking
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		Logger.start();
		
		super.onStop();
		// Stop the analytics tracking 
		EasyTracker.getInstance().activityStop(this);
	}

	// Frame Grid View では 操作を選択するメニューを表示
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Logger.start();
		
		menu.add(0, MENU_NEXT, 0, "Next")
			.setIcon(android.R.drawable.ic_media_next)
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		menu.add(0, MENU_STORE, 0, "Shop")
			.setIcon(R.drawable.ic_shop)
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		return true;
	}

	@Override
	public void onFramePackageSelect(FramePackageInfo info) {
		Logger.start();
		
		// The grid fragment is looked up by id from the inflated layout on each package change.
		frameGridFragment = 
			 (FrameGridFragment) getSupportFragmentManager().findFragmentById(R.id.frameselect_grid_fragment);
		frameGridFragment.loadFrameInfo(info.getPackageId());
	}
	
	@Override
	public void onFrameSelect(FrameInformation info) {
		Logger.start();
		
    	// The info argument goes unused; FrameGridFragment has already stored the choice in
    	// ImageDataHolder before calling this.
    	Intent intent = new Intent(getApplicationContext(), TrimmingActivity.class);
    	startActivity(intent);
	}

	@Override
	public void onFrameStoreSelect(){
		Logger.start();
		
    	Intent intent = new Intent(getApplicationContext(), FrameStoreListActivity.class);
    	startActivity(intent);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Logger.start();
		
		switch (item.getItemId()) {
		
		case MENU_NEXT:
			// フレームなしを表す
			ImageDataHolder.getInstance().setFrameInfo(
					new FrameInformation("none","no_frame",null,"none",false));
			// The no-frame info must be stored before leaving, since this path bypasses the grid's
			// own setFrameInfo call.
			super.gotoTrimmingActivity();
			break;
			
		case MENU_STORE:
			super.showFrameStoreListActivity();
			break;
				
		case android.R.id.home:
			super.gotoHomeActivity();
			break;
			
		default:
			break;
		}
		
		// Every item, handled or not, is reported as consumed.
		return true;
	}

}
