package com.cyvitix.otakucamera.base;

import com.cyvitix.otakucamera.utils.TimestampHelper;

/**
 * A screen that needs the trusted time (SNTP-corrected, see TimestampHelper).
 */
public abstract class TimeTrackingActivity extends AnalyticsActivity {

    /** @return the current time in epoch milliseconds */
    protected long currentTimestamp() {
        return TimestampHelper.getInstance(this).now();
    }
}
