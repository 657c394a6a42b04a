/*
 * Runs a focus loop on the camera: start focuses at once, each finished focus (onAutoFocus) posts
 * mFocus again after INTERVAL_MS, and mFocus calls autoFocus again. mActive is the shared switch
 * that both the Runnable and the callback check, and stop clears it, drops any pending post and
 * cancels the focus under way.
 */
package com.cyvitix.otakucamera.kyary.qr;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;

import com.cyvitix.otakucamera.utils.Logger;

/**
 * Keeps the QR reader's camera focused: focuses again two seconds after each focus ends, until
 * stopped.
 */
public class AutoFocusManager implements Camera.AutoFocusCallback {
    private static final long INTERVAL_MS = 2000L;

    private final Camera mCamera;
    /**
     * Bound to the Looper of the thread that builds the manager, so that thread must have one, and
     * the delayed focus runs there.
     */
    private final Handler mHandler = new Handler();
    private boolean mActive = false;

    private final Runnable mFocus = new Runnable() {
        @Override
        public void run() {
            // A post that stop could not remove, or one already running, does nothing once the
            // flag is false.
            if (mActive) {
                try {
                    mCamera.autoFocus(AutoFocusManager.this);
                } catch (RuntimeException e) {
                    // When autoFocus throws, no onAutoFocus follows, so the loop stops until start
                    // is called again.
                    Logger.err(e);
                }
            }
        }
    };

    public AutoFocusManager(Context context, Camera camera) {
        mCamera = camera;
    }

    public void start() {
        mActive = true;
        mFocus.run();
    }

    public void stop() {
        mActive = false;
        mHandler.removeCallbacks(mFocus);
        try {
            mCamera.cancelAutoFocus();
        } catch (RuntimeException e) {
            Logger.err(e);
        }
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        // Without this check, a callback arriving after stop would post the loop again.
        if (mActive) {
            mHandler.postDelayed(mFocus, INTERVAL_MS);
        }
    }
}
