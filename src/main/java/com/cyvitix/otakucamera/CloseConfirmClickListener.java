/*
 * Close-button handler for a confirm dialog. It dismisses the activity's current send-confirm
 * dialog, then offers the rating prompt.
 */
package com.cyvitix.otakucamera;

import android.view.View;

class CloseConfirmClickListener implements View.OnClickListener {
    final PreviewActivity parent;
    CloseConfirmClickListener(PreviewActivity parent) {
        this.parent = parent;
    }
    @Override
    public void onClick(View v) {
        parent.mSendConfirmDialog.dismiss();
        parent.showRatingDialog();
    }
}
