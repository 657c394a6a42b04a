/*
 * Focus listener for a text field inside an alert dialog. When the field gains focus, it sets the
 * dialog window's soft-input mode so the keyboard stays shown; losing focus changes nothing.
 */
package com.cyvitix.otakucamera;

import android.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;

final class TweetInputFocusListener implements View.OnFocusChangeListener {
    final AlertDialog alertDialog;

    TweetInputFocusListener(AlertDialog alertDialog) {
        this.alertDialog = alertDialog;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // ソフトキーボードを常に表示する
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
}
