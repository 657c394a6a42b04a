/*
 * Hosts OtakuCameraFragment in the sliding-menu layout inherited from BaseActivity and lets
 * callers swap the fragment shown. Saved state is discarded on creation, so a new fragment is
 * always built rather than restored.
 */
package com.cyvitix.otakucamera.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.cyvitix.otakucamera.R;
import com.cyvitix.otakucamera.fragment.OtakuCameraFragment;

public class MainActivity extends BaseActivity {

	private Fragment content;

	public MainActivity() {
		super(R.string.string_title_otaku_camera);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Clearing the bundle before super.onCreate means the superclass gets no saved state to
		// restore fragments from.
		if (savedInstanceState != null) {
			savedInstanceState = null;
			content = null;
		}
		super.onCreate(savedInstanceState);

		if (content == null) {
			content = new OtakuCameraFragment();
		}

		// set the Above View
		setContentView(R.layout.content_frame);

		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, content).commit();
		// customize the SlidingMenu
		getSlidingMenu().setTouchModeAbove(2);
	}

	/**
	 * Sets the inherited header title and replaces the fragment. After 50 ms it closes the menu to
	 * reveal the new content.
	 */
	public void switchContents(Fragment fragment, String title) {
		headerTextView.setText(title);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fragment).commit();
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				getSlidingMenu().showContent();
			}
		}, 50);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity directly instead of using the default key handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
