/*
 * Process-wide singleton: createInstance makes it and getInstance only reads it. setPackages swaps
 * in the server catalogue and, on its first call, loads the last store visit from preferences.
 * isNewPackage compares birth dates with that time, and updateViewedTime moves it forward and
 * saves it.
 */
package com.cyvitix.otakucamera.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * The catalogue of the frame-package server, filled by AsyncGetFramePackagesLoader. It also keeps
 * when the user last looked at the store, which decides the "new" badge.
 */
public class FramePackages {
    private static final String PREFERENCE_NAME = "OTAKUCAMERA_PREFERENCE_PACKAGE";
    private static final String VIEWED_TIME = "VIEWED_TIME";

    /**
     * Stays null until createInstance runs, so getInstance callers must come after it.
     */
    private static FramePackages instance = null;

    private final List<FramePackageInformation> mPackages = new ArrayList<FramePackageInformation>();
    private SharedPreferences mPreferences = null;
    private long mViewedTime = 0;

    public static FramePackages createInstance() {
        // Only creation is locked; getInstance reads the field without a lock.
        synchronized (FramePackages.class) {
            if (instance == null) {
                instance = new FramePackages();
            }
        }
        return instance;
    }

    public static FramePackages getInstance() {
        return instance;
    }

    /** Replaces the catalogue with the server's list. */
    public synchronized void setPackages(Context context, List<FramePackageInformation> packages) {
        // Preferences load on the first setPackages only; until then mViewedTime is 0, so every
        // enabled package with a birth date counts as new.
        if (mPreferences == null) {
            mPreferences = context.getApplicationContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
            mViewedTime = mPreferences.getLong(VIEWED_TIME, 0);
        }
        mPackages.clear();
        mPackages.addAll(packages);
    }

    /** Null when the catalogue has no package with this id. */
    public synchronized FramePackageInformation findFramePackageInfo(String packageId) {
        // Linear search; with duplicate ids the first entry wins.
        for (FramePackageInformation info : mPackages) {
            if (info.getPackageId().equals(packageId)) {
                return info;
            }
        }
        return null;
    }

    /** New: enabled, with a birth date, born at or after the last visit of the store (seconds). */
    public boolean isNewPackage(FramePackageInformation info) {
        // Example: last visit 1600000000 and birth 1600000000 counts as new, because the
        // comparison is <=; birth 1599999999 does not.
        return info.isEnable() && info.getBirthDate() != 0 && mViewedTime <= info.getBirthDate();
    }

    public void updateViewedTime() {
        // A no-op before the first setPackages, when there are no preferences yet.
        if (mPreferences != null) {
            // Stored in seconds to match the birth dates it is compared with.
            mViewedTime = System.currentTimeMillis() / 1000;
            mPreferences.edit().putLong(VIEWED_TIME, mViewedTime).commit();
        }
    }
}
