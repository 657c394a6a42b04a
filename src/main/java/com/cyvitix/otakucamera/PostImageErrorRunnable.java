/*
 * When run, builds and shows a non-cancelable alert saying that posting the image failed. Its
 * single OK button has no listener, so pressing it only dismisses the alert.
 */
package com.cyvitix.otakucamera;

import android.app.AlertDialog;

final class PostImageErrorRunnable implements Runnable {
    final PreviewActivity activity;

    PostImageErrorRunnable(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setTitle(R.string.alert_title_post_image_error);
        alertDialogBuilder.setMessage(R.string.alert_message_post_image_error);
        alertDialogBuilder.setPositiveButton(R.string.alert_button_ok, null);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.create().show();
    }
}
