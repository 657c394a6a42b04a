/*
 * Dialog OK handler that starts the tweet task with the typed text, a space and the share message;
 * typed "hi" with message "m" gives "hi m". An AsyncTask runs only once, so a second click on the
 * same instance would throw.
 */
package com.cyvitix.otakucamera;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.EditText;

final class TweetOkClickListener implements DialogInterface.OnClickListener {
    final AsyncTask<String, Void, Boolean> tweetTask;
    final EditText editView;
    final String shareMessage;

    TweetOkClickListener(AsyncTask<String, Void, Boolean> tweetTask, EditText editView, String shareMessage) {
        this.tweetTask = tweetTask;
        this.editView = editView;
        this.shareMessage = shareMessage;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        tweetTask.execute(new String[]{editView.getText().toString() + " " + shareMessage});
    }
}
