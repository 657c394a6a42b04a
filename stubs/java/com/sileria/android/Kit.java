/*
 * Stand-in for Sileria's Kit (not served): a plain stand-in that accepts the app's init and destroy
 * calls; nothing in the app reads from it.
 */
package com.sileria.android;

import android.content.Context;

public class Kit {
    public static void init(Context context) {
    }

    public static void destroy() {
    }
}
