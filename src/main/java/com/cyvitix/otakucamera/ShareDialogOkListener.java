/*
 * Dialog OK handler that walks back through the posted-dialog runnable and the close-confirm
 * listener to the activity, then reopens its share chooser.
 */
package com.cyvitix.otakucamera;

import android.content.DialogInterface;

class ShareDialogOkListener implements DialogInterface.OnClickListener {
    final PostedDialogRunnable parent;
    ShareDialogOkListener(PostedDialogRunnable parent) {
        this.parent = parent;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.parent.parent.showShareDialog();
    }
}
