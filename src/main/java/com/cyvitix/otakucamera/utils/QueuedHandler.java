/*
 * Defers message handling while paused. Messages that arrive in that state are queued and later
 * replayed by resume in arrival order; otherwise they go straight to processMessage.
 */
package com.cyvitix.otakucamera.utils;

import android.os.Handler;
import android.os.Message;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Handler with message queue.
 */
public abstract class QueuedHandler extends Handler {
    private boolean mPaused = false;
    private Queue<Message> mMessages = new LinkedBlockingQueue<Message>();

    @Override
    public void handleMessage(Message msg) {
        if (mPaused) {
            // Copied because the Looper recycles msg once handleMessage returns, which would clear
            // a queued original.
            Message message = new Message();
            message.copyFrom(msg);
            mMessages.offer(message);
        } else {
            processMessage(msg);
        }
    }

    public void resume() {
        mPaused = false;
        // Replays the queue on whichever thread calls resume.
        processMessages();
    }

    public void pause() {
        mPaused = true;
    }

    private void processMessages() {
        while (!mMessages.isEmpty()) {
            Message msg = mMessages.poll();
            processMessage(msg);
        }
    }

    protected abstract void processMessage(Message msg);
}
