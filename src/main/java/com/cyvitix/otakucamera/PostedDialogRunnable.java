/*
 * When run, shows a non-cancelable "posted" alert on the activity reached through the
 * close-confirm listener. Its OK button reopens the share chooser through ShareDialogOkListener.
 */
package com.cyvitix.otakucamera;

import android.app.AlertDialog;

class PostedDialogRunnable implements Runnable {
    final CloseConfirmClickListener parent;
    PostedDialogRunnable(CloseConfirmClickListener parent) {
        this.parent = parent;
    }
    @Override
    public void run() {
        final AlertDialog.Builder b = new AlertDialog.Builder(parent.parent);
        b.setTitle(R.string.alert_title_posted);
        b.setIcon(R.drawable.flat_button_bg);
        b.setPositiveButton(R.string.alert_button_ok, new ShareDialogOkListener(this));
        b.setCancelable(false);
        b.create().show();
    }
}
