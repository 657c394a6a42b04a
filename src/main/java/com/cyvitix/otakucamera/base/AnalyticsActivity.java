/*
 * Each screen's start and stop are reported to EasyTracker in the paired onStart and onStop.
 * onCreate shows the Up arrow only when NavUtils finds a parent activity. Both Up paths end in
 * finish, so Up returns to the previous screen instead of starting the parent.
 */
package com.cyvitix.otakucamera.base;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * Base of the camera screens: a support-v4 FragmentActivity on the platform action bar that
 * reports each screen's start and stop to Analytics. A screen with a parent in the manifest shows
 * Up, which goes back to the screen it came from.
 */
public abstract class AnalyticsActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar bar = getActionBar();
        if (bar != null && NavUtils.getParentActivityName(this) != null) {
            bar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

    @Override
    public boolean onNavigateUp() {
        // The platform's Up callback is routed to the same finish-based handler.
        return onSupportNavigateUp();
    }

    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
