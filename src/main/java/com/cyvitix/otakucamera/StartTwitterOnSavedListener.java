/*
 * Save-completion callback that ignores the saved path and URI and, once saving reports done,
 * opens the Twitter sign-in screen through the activity.
 */
package com.cyvitix.otakucamera;

import android.net.Uri;

import com.cyvitix.otakucamera.utils.MediaHelper;

final class StartTwitterOnSavedListener implements MediaHelper.OnSavedListener {

    final PreviewActivity activity;

    StartTwitterOnSavedListener(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSaved(String path, Uri uri) {
        activity.startTwitterIntent();
    }
}
