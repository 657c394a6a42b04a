/*
 * Save-completion callback that ignores the saved path and URI and starts the activity's Facebook
 * share flow once saving reports done.
 */
package com.cyvitix.otakucamera;

import android.net.Uri;

import com.cyvitix.otakucamera.utils.MediaHelper;

final class ShareFacebookOnSavedListener implements MediaHelper.OnSavedListener {
 final PreviewActivity activity;
 
 ShareFacebookOnSavedListener(PreviewActivity activity) {
  this.activity = activity;
 }
 
 @Override
 public void onSaved(String path, Uri uri) {
  activity.shareFacebookAction_new();
 }
}
