/*
 * Stand-in for Parse 1.x (push backend, not served): initialize accepts the app's keys; nothing is
 * sent anywhere.
 */
package com.parse;

import android.content.Context;

public class Parse {
    public static void initialize(Context context, String applicationId, String clientKey) {
    }
}
