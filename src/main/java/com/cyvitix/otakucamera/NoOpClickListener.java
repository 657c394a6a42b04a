/*
 * Dialog button listener whose click does nothing, so pressing the button only closes the dialog.
 */
package com.cyvitix.otakucamera;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {

    NoOpClickListener() {
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
    }
}
