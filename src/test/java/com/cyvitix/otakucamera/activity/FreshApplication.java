/*
 * Application for Robolectric tests that runs CameraTestSupport.freshStart first and then the
 * app's own startup.
 */
package com.cyvitix.otakucamera.activity;

import com.cyvitix.otakucamera.CameraTestSupport;
import com.cyvitix.otakucamera.application.TokyoCyviTixApplication;

/** The app's application as a new process starts it: without the camera databases of earlier tests. */
public class FreshApplication extends TokyoCyviTixApplication {
	@Override
	public void onCreate() {
		// This has to come before super.onCreate, so the app's startup already sees the cleared
		// state.
		CameraTestSupport.freshStart();
		super.onCreate();
	}
}
