package com.cyvitix.otakucamera;

import android.app.AlertDialog;
import android.view.View;

final class TweetEditFocusListener implements View.OnFocusChangeListener {
    final AlertDialog alertDialog;

    TweetEditFocusListener(AlertDialog alertDialog) {
        this.alertDialog = alertDialog;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // ソフトキーボードを常に表示する
            alertDialog.getWindow().setSoftInputMode(5);
        }
    }
}
