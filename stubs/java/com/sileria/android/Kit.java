/*
 * Small working replacement for Sileria's Kit (not served): keeps the application context that
 * init was given until destroy.
 */
package com.sileria.android;

import android.content.Context;

public class Kit {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void destroy() {
        appContext = null;
    }
}
