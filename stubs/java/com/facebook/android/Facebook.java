/*
 * Stand-in for the Facebook Android SDK's legacy com.facebook.android API (a sign-in service, not
 * served in this form): a plain stand-in. A dialog completes at once as if the user posted.
 */
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;

import java.util.UUID;

public class Facebook {
	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public Facebook(String appId) {
	}

	/**
	 * The action and parameters are ignored and no dialog is shown.
	 */
	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		Bundle values = new Bundle();
		values.putString("post_id", UUID.randomUUID().toString());
		listener.onComplete(values);
	}
}
