/*
 * Carries int progress values across threads as Handler messages. publish and setMax put the value
 * in a Bundle under the data key, with what set to 0 or 1. handleMessage then runs on the
 * handler's thread and passes the value to publishProgress or setProgressMax, which subclasses
 * implement.
 */
package com.cyvitix.otakucamera.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Progress handler
 */
public abstract class ProgressHandler extends Handler {
    public static final int MESSAGE_PUBLISH_PROGRESS = 0;
    public static final int MESSAGE_PROGRESS_MAX = 1;
    public static final String MESSAGE_DATA = "data";

    /**
     * Messages with any other what are ignored, and a missing data value reads as 0.
     */
    @Override
    public void handleMessage(Message message) {
        Bundle data = message.getData();

        if (data != null) {
            int value = data.getInt(MESSAGE_DATA);

            switch (message.what) {
            case MESSAGE_PUBLISH_PROGRESS:
                publishProgress(value);
                break;

            case MESSAGE_PROGRESS_MAX:
                setProgressMax(value);
                break;
            }
        }
    }

    private static void sendMessage(Handler handler, int what, int value) {
        // A null handler turns publish and setMax into no-ops.
        if (handler == null) return;

        Message message = handler.obtainMessage(what);
        Bundle data = new Bundle();
        data.putInt(MESSAGE_DATA, value);
        message.setData(data);

        handler.sendMessage(message);
    }

    public static void publish(Handler handler, int value) {
        sendMessage(handler, MESSAGE_PUBLISH_PROGRESS, value);
    }

    public static void setMax(Handler handler, int value) {
        sendMessage(handler, MESSAGE_PROGRESS_MAX, value);
    }

    protected abstract void publishProgress(int value);
    protected abstract void setProgressMax(int value);
}
