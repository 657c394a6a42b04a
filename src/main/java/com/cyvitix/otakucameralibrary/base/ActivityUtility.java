/*
 * Shared navigation helpers for the library's activities. Each helper first records a
 * "ui_action"/"menu_item" analytics event through postEventTrack, then starts the target screen
 * with an Intent, and some also finish the calling activity so it leaves the back stack. The base
 * activity classes forward to these static methods, passing themselves as the activity.
 */
package com.cyvitix.otakucameralibrary.base;

import android.app.Activity;
import android.content.Intent;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.cyvitix.otakucameralibrary.FrameSelectActivity;
import com.cyvitix.otakucameralibrary.FrameStoreListActivity;
import com.cyvitix.otakucameralibrary.HomeActivity;
import com.cyvitix.otakucameralibrary.TrimmingActivity;
import com.cyvitix.otakucamera.utils.Logger;

import java.util.Locale;

/**
 * 複数のActivityで同じコードを使う関数はここにある。
 * 
 */
class ActivityUtility {

    /**
     * Sends one event to the EasyTracker tracker when there is one. A null tracker only logs a
     * warning, and an IllegalStateException from the tracker is logged instead of thrown, so the
     * navigation that follows still runs when tracking fails.
     */
    static void postEventTrack(String category, String action, String label, Long value) {
        try {
            Tracker tracker = EasyTracker.getTracker();
            if (tracker != null) {
                tracker.trackEvent(category, action, label, value);
            }
            else {
                Logger.warm("EasyTracker.getTracker() is null");
            }
        }
        catch (IllegalStateException ex) {
            Logger.err(ex);
        }
    }

    static void gotoHomeActivity(Activity activity) {
        postEventTrack("ui_action", "menu_item", "home", null);

        final Intent intent = new Intent();
        // Only a Japanese default language opens this library's HomeActivity. Any other language
        // starts MainActivity in the com.cyvitix.otakucamera package by its explicit class name.
        if (Locale.getDefault().getLanguage().equals(Locale.JAPANESE.getLanguage())) {
            intent.setClass(activity, HomeActivity.class);
        }
        else {
            intent.setClassName("com.cyvitix.otakucamera",
                    "com.cyvitix.otakucamera.activity.MainActivity");
        }
        // With FLAG_ACTIVITY_CLEAR_TOP, if the target is already in the task, the activities above
        // it are closed rather than a new copy being stacked on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        // Finishing the caller after the start keeps the back button from returning to the screen
        // that asked for home.
        activity.finish();
    }

    static void gotoBackActivity(Activity activity) {
        postEventTrack("ui_action", "menu_item", "back", null);
        // Only finishes the caller, so the user lands on whatever activity is below it in the back
        // stack.
        activity.finish();
    }

    static void showFrameSelectActivity(Activity activity) {
        postEventTrack("ui_action", "menu_item", "back", null);

        final Intent intent = new Intent(activity, FrameSelectActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    static void showFrameStoreListActivity(Activity activity) {
        postEventTrack("ui_action", "menu_item", "frame_shop", null);

        // The application context only names the package for the component; the start still goes
        // through the calling activity.
        final Intent intent = new Intent(activity.getApplicationContext(),
                FrameStoreListActivity.class);
        activity.startActivity(intent);
    }

    static void gotoTrimmingActivity(Activity activity) {
        postEventTrack("ui_action", "menu_item", "skip_frame", null);

        final Intent intent = new Intent(activity.getApplicationContext(), TrimmingActivity.class);
        activity.startActivity(intent);
        // The caller is finished so that the trimming screen replaces it rather than stacking
        // above it.
        activity.finish();
    }
}
