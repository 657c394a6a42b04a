/*
 * Estimates the current time from an NTP result that AsyncSntpLoader fetches. The last NTP time is
 * stored together with the local clock reading taken when it arrived. update adds the local time
 * elapsed since then, and starts a new fetch when nothing is stored or the local clock has moved
 * backwards. onLoadFinished stores each non-null result, and now returns the estimate, or the
 * local time while there is none.
 */
package com.cyvitix.otakucamera.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.cyvitix.otakucamera.loader.AsyncSntpLoader;

public class TimestampHelper implements LoaderManager.LoaderCallbacks<Long> {
	private static final String PREF_NTP_TIMESTAMP = "ntp_timestamp";
	private static final String PREF_LOCAL_TIMESTAMP = "local_timestamp";

	private static TimestampHelper mInstance;

	private final Context mContext;
	private final SharedPreferences mPrefs;

	/**
	 * Estimate fixed at the last update or load; it does not advance between calls, and 0 means no
	 * estimate yet.
	 */
	private long mNow;

	/**
	 * Keeps the first instance and holds the application context rather than the caller's context.
	 */
	public static void initialize(Context context) {
		if (mInstance == null) {
			mInstance = new TimestampHelper(context.getApplicationContext());
		}
	}

	/**
	 * Returns null until initialize or getInstance(Context) has run.
	 */
	public static TimestampHelper getInstance() {
		return mInstance;
	}

	public static TimestampHelper getInstance(Context context) {
		initialize(context);

		return mInstance;
	}

	private TimestampHelper(Context context) {
		mContext = context;
		mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		mNow = 0;
	}

	public void update(LoaderManager manager) {
        if (mPrefs.contains(PREF_NTP_TIMESTAMP)
                && mPrefs.contains(PREF_LOCAL_TIMESTAMP)) {
            long ntp = mPrefs.getLong(PREF_NTP_TIMESTAMP, 0);
            long last = mPrefs.getLong(PREF_LOCAL_TIMESTAMP, 0);
            long current = System.currentTimeMillis();

            // Local time elapsed since the stored NTP sample. With ntp 1,000,000, last 900,000 and
            // current 950,000, diff is 50,000 and mNow becomes 1,050,000.
            long diff = current - last;

    		Logger.debug(String.format(
    				"ntp: %d / local: %d / current: %d / diff: %d",
    				ntp, last, current, diff));
            // A negative diff means the local clock now reads earlier than it did at the sample,
            // so elapsed time is unknown; the stored NTP value serves until the reload finishes.
            if (diff < 0) {
                // Might be changed system clock, so refresh
            	mNow = ntp;
            	// Every restart here uses loader id 10000, so a new request replaces any pending
            	// one.
            	manager.restartLoader(10000, null, this);
            } else {
            	mNow = ntp + diff;
            }
        } else {
            // no timestamp is saved, so update
        	mNow = System.currentTimeMillis();
    		Logger.debug("No ntp date, use local timestamp: " + mNow);
    		manager.restartLoader(10000, null, this);
        }
	}

	public void forceUpdate(LoaderManager manager) {
		manager.restartLoader(10000, null, this);
	}

	@Override
	public Loader<Long> onCreateLoader(int id, Bundle args) {
		Loader<Long> loader = new AsyncSntpLoader(mContext);
        return loader;
	}

	@Override
	public void onLoadFinished(Loader<Long> loader, Long result) {
        // A null result keeps the previous estimate and the stored pair unchanged.
        if (result != null) {
        	long current = System.currentTimeMillis();
        	mNow = result;
        	Logger.debug(String.format("Got ntp result, ntp=%d / local=%d", result, current));

        	// Stores the NTP value together with the local reading taken just before it; update
        	// later uses this pair to compute elapsed time.
        	final SharedPreferences.Editor editor = mPrefs.edit()
        			.putLong(PREF_NTP_TIMESTAMP, result)
        			.putLong(PREF_LOCAL_TIMESTAMP, current);

        	SharedPreferencesHelper.persist(editor);
        }
	}

	@Override
	public void onLoaderReset(Loader<Long> loader) {
	}

	public long now() {
		// Falls back to the device clock when no estimate has been set.
		return (mNow == 0) ? System.currentTimeMillis() : mNow;
	}
}
