/*
 * Stand-in for Parse 1.x PushService (push backend, not served): accepts the activity that a push
 * notification would open; no pushes arrive.
 */
package com.parse;

import android.app.Activity;
import android.content.Context;

public class PushService {
    public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
    }
}
