/*
 * Runs once at process start. It calls find on each of seven DAOs with that DAO's own URI and
 * discards the results, then resets the MOVE_ACTIVITY_FLAG preference to false. It sends two
 * launch events, device model with OS version and then app version, each to both GAUtil and
 * MPUtil. It then hands this Application to EasyTracker and, when the default uncaught-exception
 * handler is an ExceptionReporter, installs AnalyticsExceptionParser on it. onTerminate closes
 * both analytics sessions before the superclass runs.
 */
package com.cyvitix.otakucamera.application;

import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.ExceptionReporter;
import com.cyvitix.otakucamera.ds.db.dao.LatestCategoryDao;
import com.cyvitix.otakucamera.ds.db.dao.NewArticleDao;
import com.cyvitix.otakucamera.ds.db.dao.NewSpecialDao;
import com.cyvitix.otakucamera.ds.db.dao.OneCategoryDao;
import com.cyvitix.otakucamera.ds.db.dao.OtakuCameraDao;
import com.cyvitix.otakucamera.ds.db.dao.TagsAllDao;
import com.cyvitix.otakucamera.ds.db.dao.TopPostsDao;
import com.cyvitix.otakucamera.util.AnalyticsExceptionParser;
import com.cyvitix.otakucamera.util.AndroidSystemInfo;
import com.cyvitix.otakucamera.util.GAUtil;
import com.cyvitix.otakucamera.util.MPUtil;
import com.cyvitix.otakucamera.util.PreferenceUtil;
import com.cyvitix.otakucamera.App;

public class TokyoCyviTixApplication extends App {

    @Override
    public void onCreate() {
        super.onCreate();

        final Context context = this.getApplicationContext();

        // DBの初期化
        new NewArticleDao(this)     .find(NewArticleDao     .URI);
        new NewSpecialDao(this)     .find(NewSpecialDao     .URI);
        new TopPostsDao(this)       .find(TopPostsDao       .URI);
        new OneCategoryDao(this)    .find(OneCategoryDao    .URI);
        new OtakuCameraDao(this)    .find(OtakuCameraDao    .URI);
        new LatestCategoryDao(this) .find(LatestCategoryDao .URI);
        new TagsAllDao(this)        .find(TagsAllDao        .URI);

        // 各Activityへの画面遷移フラグを初期化する。
        PreferenceUtil.putBoolean(this, "MOVE_ACTIVITY_FLAG", false);


        // ---------------------------------------------------------------
        // アプリ起動Analyticsの送信
        // ---------------------------------------------------------------
        final AndroidSystemInfo info = new AndroidSystemInfo(context);
        // Both values are trimmed and inner spaces become underscores, so model "X 1" with OS
        // "4.4" gives the label "X_1,OS_4.4".
        final String model =  info               .getModel()     .trim().replace(" ", "_");
        final String OS  = info                  .getOSVersion() .trim().replace(" ", "_");


        // アプリが起動した時
        GAUtil.trackEvent("Application", "DidFinishLaunch", model + ",OS_" + OS, -1, this);
        // The same category, action and label go to MPUtil, which takes no numeric value, unlike
        // the -1 passed to GAUtil just above.
        MPUtil.track(     "Application", "DidFinishLaunch", model + ",OS_" + OS, this);

        // The version name gets the same trim and underscore treatment, so "1.0 beta" becomes the
        // label "Android,1.0_beta".
        final String AppVerName =  info          .getAppVersionName().trim().replace(" ", "_");
        GAUtil.trackEvent("Application", "GetAppVersion", "Android," + AppVerName, -1, this);
        MPUtil.track(     "Application", "GetAppVersion", "Android," + AppVerName, this);
        // ---------------------------------------------------------------
        // アプリ起動Analyticsの送信　ここまで
        // ---------------------------------------------------------------


        // ---------------------------------------------------------------
        // Exceptionをフックするための設定
        // ---------------------------------------------------------------
        // Google Analyticsを使う場合に必要な設定
        EasyTracker.getInstance().setContext(this);

        // Google Analyticsにログフレームワークからのエラーログを送信する場合の設定
        final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Only an ExceptionReporter installed as the default handler is adjusted; any other
        // handler, or none at all, is left untouched.
        if(handler instanceof ExceptionReporter) {
            final ExceptionReporter exceptionReporter = (ExceptionReporter)handler;
            exceptionReporter.setExceptionParser(new AnalyticsExceptionParser());
        }
    }

    @Override
    public void onTerminate() {
        // Both sessions are stopped before super.onTerminate runs.
        MPUtil.stopSession();
        GAUtil.stopSession();

        super.onTerminate();
    }
}
