package com.cyvitix.otakucamera;

import android.content.DialogInterface;

final class NestedActionClickListener implements DialogInterface.OnClickListener {
    final PreviewActivity activity;
    NestedActionClickListener(PreviewActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.showShareDialog();
    }
}
