/*
 * Sends page views and events to Google Analytics through one lazily created Tracker held in
 * static fields, logging each call through LogUtil before sending. The first tracking call builds
 * the tracker for ACCOUNT and sets the dispatch period. stopSession clears both fields, so the
 * next call rebuilds them. Any exception during setup or sending is logged and swallowed, so
 * tracking never throws to callers.
 */
package com.cyvitix.otakucamera.util;

import android.app.Application;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

public class GAUtil {

    final public static String ACCOUNT = "UA-00000000-0";
    /**
     * Dispatch period passed to GAServiceManager, in seconds.
     */
    final public static int PERIOD = 120;
    private static GoogleAnalytics analytics; 
    private static Tracker tracker;

    public static void trackPageView(String url, Application application) {
        
        LogUtil.d(application.getApplicationContext(), "GAPV",url);
        
        try {
            // Setup runs again whenever either field is null, such as after stopSession.
            if(analytics == null || tracker == null){
                analytics = GoogleAnalytics.getInstance(application);
                tracker = analytics.getTracker(ACCOUNT);
                GAServiceManager.getInstance().setDispatchPeriod(PERIOD);
            }
            
            tracker.sendView(url);
            
        } catch (Exception e) {
            LogUtil.e(application.getApplicationContext(), "GAPV",e);
        }
    }
    
    public static void trackEvent(String category, String action, String label, int value, Application application) {
        
        LogUtil.d(application.getApplicationContext(), "GAEVENT", category + ":" + action + ":" + label + ":" + value);
        
        try {
            if(tracker == null){
                analytics = GoogleAnalytics.getInstance(application);
                tracker = analytics.getTracker(ACCOUNT);
                GAServiceManager.getInstance().setDispatchPeriod(PERIOD);
            }

            // The int value is widened to long as sendEvent expects.
            tracker.sendEvent(category, action, label, (long)value);
            
        } catch (Exception e) {
            LogUtil.e(application.getApplicationContext(), "GAE",e);
        }
    }
    
    public static void stopSession(){
        try{
            analytics = null;
            tracker = null;
        }catch (Exception e) {
            // Session終了時のエラー処理なし。
        }
    }
}
