/*
 * Shows a splash layout, sends the article IDs queued under "PV_COUNT_UP" to the server in a
 * background task, and reads an image URI from a view or share intent. After a 500 ms delay it
 * runs DefaultPackageInstaller. It then launches HomeActivity for a Japanese locale, or
 * MainActivity otherwise, passing any received URI as data with ACTION_GET_CONTENT. The static
 * isStarted flag and onStart let later splash instances go straight to HomeActivity, and
 * onActivityResult closes the splash once HomeActivity returns.
 */
package com.cyvitix.otakucamera.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;

import com.cyvitix.otakucamera.R;
import com.cyvitix.otakucamera.util.GAUtil;
import com.cyvitix.otakucamera.util.PreferenceUtil;
import com.cyvitix.otakucamera.util.StringUtil;
import com.cyvitix.otakucamera.ws.util.TomWsUtil;
import com.cyvitix.otakucamera.HomeActivity;
import com.cyvitix.otakucamera.installer.DefaultPackageInstaller;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {

	/**
	 * The delay, in milliseconds, before the next screen is launched.
	 */
	private static final long SPLASH_DISPLAY_TIME = 500;
	private static final int REQUEST_HOME = 0;
	/**
	 * Static, so it outlives this instance within the process. Once HomeActivity has launched,
	 * later creations skip the delay and their first onStart launches HomeActivity at once.
	 */
	private static boolean isStarted = false;
	/**
	 * Set when this instance has launched HomeActivity from onStart. The return from it runs onStart
	 * again before onActivityResult, which closes this screen.
	 */
	private boolean isHomeLaunched = false;
	/**
	 * Holds the Japanese-path SplashHandler post so that onDestroy can cancel it.
	 */
	private final Handler hdl = new Handler();
	private Uri externalUri = null;
	/**
	 * Built by sendPVCountUp and read by PVPostTask, so it is set before the task executes.
	 */
	private JSONObject pVObject;
	/**
	 * Set by the back key. Only the non-Japanese delayed launch checks it.
	 */
	private boolean isCancel = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// スプラッシュ画面呼び出し
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);

		// PV count up
		sendPVCountUp();
		// Runs before the launch branch so that externalUri is ready for either intent.
		handleReceiveImageOnCreate();
		Intent intent;
		if (Locale.getDefault().getLanguage()
				.equals(Locale.JAPANESE.getLanguage())) {
			// After the first launch no delay is posted; onStart launches HomeActivity instead.
			if(!isStarted){
				hdl.postDelayed(new SplashHandler(), SPLASH_DISPLAY_TIME);
			}
		} else {
			intent = new Intent(this, MainActivity.class);
			// OtakuCameraFragment reads a received image from its activity's intent.
			if (externalUri != null) {
				intent.setData(externalUri);
				intent.setAction(Intent.ACTION_GET_CONTENT);
			}
			// This post uses its own Handler, not hdl, so onDestroy does not cancel it; isCancel
			// is what skips the launch.
			startActivityDelayed(intent);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (Locale.getDefault().getLanguage()
				.equals(Locale.JAPANESE.getLanguage())) {
			Intent intent;
			if(isStarted && !isHomeLaunched){
				isHomeLaunched = true;
				intent = new Intent(SplashActivity.this, HomeActivity.class);
				if (externalUri != null) {
					intent.setData(externalUri);
					intent.setAction(Intent.ACTION_GET_CONTENT);
				}
				startActivityForResult(intent, REQUEST_HOME);
			}
		}
	}

	@Override
	protected void onResume() {
		GAUtil.trackPageView("/splash", getApplication());
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A splash closed during its delay launches nothing.
		hdl.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_HOME) {
			finish();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent evt) {
		if(evt.getKeyCode() == KeyEvent.KEYCODE_BACK){
			// The event is still passed to super, so the default back handling runs as well.
			isCancel = true;
		}
		return super.dispatchKeyEvent(evt);
	}

	private class SplashHandler implements Runnable {
		public void run() {
			DefaultPackageInstaller dpi = new DefaultPackageInstaller(getApplicationContext());
			dpi.install();
			Intent mainIntent;
			mainIntent = new Intent(SplashActivity.this, HomeActivity.class);
			// With CLEAR_TOP, if HomeActivity is already running in the task, the activities above
			// it are closed.
			mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if (externalUri != null) {
				mainIntent.setData(externalUri);
				mainIntent.setAction(Intent.ACTION_GET_CONTENT);
			}
			startActivityForResult(mainIntent, REQUEST_HOME);
			// Set after the launch so that any later splash in this process skips the delay.
			isStarted = true;
			finish();
		}
	}

	private void startActivityDelayed(final Intent intent) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				DefaultPackageInstaller dpi = new DefaultPackageInstaller(getApplicationContext());
				dpi.install();
				// The installer still runs and the splash still finishes even when the launch is
				// skipped.
				if (!isCancel) {
					startActivity(intent);
				}
				finish();
			}
		}, SPLASH_DISPLAY_TIME);
	}

	private void sendPVCountUp(){
		String  pVCountUp = PreferenceUtil.getString(this, "PV_COUNT_UP");
		if (!StringUtil.isEmpty(pVCountUp)) {

			// A queue of "12,34" produces the body {"article_ids":["12","34"]}.
			String[] pvs = pVCountUp.split(",");
			JSONObject params = new JSONObject();
			pVObject = params;
			JSONArray jArr = new JSONArray();
			for (String pv : pvs) {
				jArr.put(pv);
			}

			try {
				params.put("article_ids", jArr);
				PVPostTask pvPostTask = new PVPostTask();
				pvPostTask.execute();
			} catch (JSONException e) {
				return;
			} finally {
				// The finally block empties the queue whether or not the post task was started.
				PreferenceUtil.putString(this, "PV_COUNT_UP", "");
			}
		}
	}

	private void handleReceiveImageOnCreate() {
		Intent intent = getIntent();
        String action = intent.getAction();
        // The default is the intent's data URI, for example from a view action.
        externalUri = intent.getData();

        if (Intent.ACTION_SEND.equals(action)) {
        	// A share intent carries the image in EXTRA_STREAM, which replaces the data URI. The
        	// result is null if the extra is absent.
        	externalUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        }

	}

	class PVPostTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the main thread. No result from the request is handled here.
			TomWsUtil.requestPostPV(getApplicationContext(), pVObject);
			return null;
		}
	}
}
