/*
 * Sends analytics events to Mixpanel through one shared client that is created lazily. track logs
 * the category, action and label through LogUtil.d, creates the client on first use, and records
 * an event named by the category with the action and label as properties. stopSession flushes and
 * drops the client, so the next track creates a new one. Exceptions inside either try block are
 * logged or ignored rather than passed on.
 */
package com.cyvitix.otakucamera.util;

import android.app.Application;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONObject;

public class MPUtil {

    public static final String TOKEN = "YOUR_MIXPANEL_TOKEN";

    /**
     * Null until the first track and again after stopSession; shared by both methods.
     */
    private static MixpanelAPI mixpanelAPI;

    public static void track (final String category, final String action, final String label, final Application application) {
        LogUtil.d(application.getApplicationContext(), "MP", new StringBuilder().append(category).append(":").append(action).append(":").append(label).toString());
        try {
            if (mixpanelAPI == null) {
                mixpanelAPI = MixpanelAPI.getInstance(application, TOKEN);
            }
            JSONObject obj = new JSONObject();
            obj.put("action", action);
            obj.put("label", label);
            mixpanelAPI.track(category, obj);
        } catch (Exception e) {
            LogUtil.e(application.getApplicationContext(), "MP", e);
        }
    }

    public static void stopSession () {
        try {
            if (mixpanelAPI != null) {
                mixpanelAPI.flush();
            }
            mixpanelAPI = null;
        } catch (Exception e) {
        }

    }

}
