/*
 * Sends Google Analytics events through EasyTracker. menu, button and frame use the ui_action
 * category, each with its own fixed action, while event and notification take the action as an
 * argument. Every call passes its last argument as the label and sends a null value.
 */
package com.cyvitix.otakucamera.utils;

import com.google.analytics.tracking.android.EasyTracker;

public class Tracking {
    public static void menu(String menuItem) {
        EasyTracker tracker = EasyTracker.getTracker();
        tracker.trackEvent("ui_action", "menu_item", menuItem, null);
    }

    public static void button(String buttonName) {
        EasyTracker tracker = EasyTracker.getTracker();
        tracker.trackEvent("ui_action", "button_press", buttonName, null);
    }

    public static void frame(String frameUrl) {
        EasyTracker tracker = EasyTracker.getTracker();
        tracker.trackEvent("ui_action", "frame_press", frameUrl, null);
    }

    /**
     * Uses the fixed category "event", with the action and label chosen by the caller.
     */
    public static void event(String action, String label) {
        EasyTracker tracker = EasyTracker.getTracker();
        tracker.trackEvent("event", action, label, null);
    }

    public static void notification(String action, String notificationUrl) {
        EasyTracker tracker = EasyTracker.getTracker();
        tracker.trackEvent("notification", action, notificationUrl, null);
    }
}
