/*
 * Reports whether at least one activity resolves for the given intent.
 */
package com.cyvitix.otakucamera.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class IntentHelper {
    public static boolean isCallable(Intent intent, Context context) {
        PackageManager pm = context.getPackageManager();
        // MATCH_DEFAULT_ONLY limits the results to activities that accept CATEGORY_DEFAULT, which
        // are the ones an implicit startActivity can pick.
        List<ResolveInfo> list = pm.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);

        return !list.isEmpty();
    }
}
