/*
 * Gives subclasses a single time source: currentTimestamp has TimestampHelper refresh through this
 * activity's loader manager, then reads its clock.
 */
package com.cyvitix.otakucamera.base;

import com.cyvitix.otakucamera.utils.TimestampHelper;

/**
 * A screen that needs the trusted time (SNTP-corrected, see TimestampHelper).
 */
public abstract class TimeTrackingActivity extends AnalyticsActivity {

    /** @return the current time in epoch milliseconds, from the last SNTP answer plus the time since */
    protected long currentTimestamp() {
        TimestampHelper helper = TimestampHelper.getInstance(this);
        helper.update(getSupportLoaderManager());
        return helper.now();
    }
}
