/*
 * Shows a splash layout and opens HomeActivity only after three independent waits finish: a
 * timestamp loader, a default-package installer loader, and a 1.5-second timer. Each completion
 * sets its own flag and calls checkConditions, so whichever finishes last triggers start. The
 * static isStarted flag outlives this activity, so a later splash in the same process starts no
 * loaders or timer and forwards from onStart instead. start copies the caller's action and extras
 * onto the home intent so they reach the home screen.
 */
package com.cyvitix.otakucamera;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.crittercism.app.Crittercism;
import com.crittercism.app.CrittercismConfig;
import com.cyvitix.otakucamera.base.AnalyticsActivity;
import com.cyvitix.otakucamera.loader.AsyncDefaultPackageInstaller;
import com.cyvitix.otakucamera.utils.TimestampHelper;

public class SplashActivity extends AnalyticsActivity {

    /**
     * Static, so it lasts as long as the process: once true, every new splash instance skips its
     * waits.
     */
    private static boolean isStarted = false;

    private static final int SPLASH_TIME = 1500;

    private boolean mSntpLoaded = false;

    private boolean mSplashEnded = false;

    private boolean mPackageInstalled = false;

    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        initializeCrittercism();
        // Loader ids 10000 and 10001 must stay distinct, and InstallLoaderCallbacks only reacts to
        // 10001.
        if (isStarted == false) {
            LoaderManager lm = getSupportLoaderManager();
            lm.initLoader(10000, null, new SntpLoaderCallbacks());
            lm.initLoader(10001, null, new InstallLoaderCallbacks());
            mHandler.postDelayed(new SplashHandler(), SPLASH_TIME);
        }
    }

    @Override
    protected void onDestroy() {
        // A splash that is left or rotated away opens no home screen (after a rotation the new one does).
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initializeCrittercism() {
        CrittercismConfig config = new CrittercismConfig();
        config.setLogcatReportingEnabled(true);
        config.setVersionCodeToBeIncludedInVersionString(true);
        Crittercism.initialize(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID", config);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (isStarted == true) {
            start();
        }
    }

    private void checkConditions() {
        // All three flags must be true; since this runs after each one flips, the order in which
        // they complete does not matter.
        if (mSntpLoaded && mSplashEnded && mPackageInstalled) {
            start();
        }
    }

    private void start() {
        Intent i = new Intent(SplashActivity.this, HomeActivity.class);
        // 呼び出し元のインテントが存在する場合は、自分が持っている（Actionと、Extras）を渡す
        Intent caller = getIntent();
        if (caller != null) {
            // Action に何も入ってない場合もあるので null チェックをする
            String action = caller.getAction();
            if (action != null) {
                i.setAction(caller.getAction());
            }
            // Extras に何も入ってない場合もあるので null チェックをする
            Bundle extras = caller.getExtras();
            if (extras != null) {
                i.putExtras(extras);
            }
        }
        startActivity(i);
        // finish takes the splash off the back stack, so Back from the home screen does not return
        // here.
        finish();
        // Set after the first hand-off so later instances forward directly in onStart.
        isStarted = true;
    }

    private class SplashHandler implements Runnable {

        @Override
        public void run() {
            mSplashEnded = true;
            checkConditions();
        }
    }

    private class SntpLoaderCallbacks implements LoaderManager.LoaderCallbacks<Long> {

        @Override
        public Loader<Long> onCreateLoader(int id, Bundle args) {
            return TimestampHelper.getInstance().onCreateLoader(id, args);
        }

        @Override
        public void onLoadFinished(Loader<Long> loader, Long data) {
            // Hands the loaded value to TimestampHelper before setting the flag, so that call has
            // already happened when checkConditions may open the home screen.
            TimestampHelper.getInstance().onLoadFinished(loader, data);

            mSntpLoaded = true;
            checkConditions();
        }

        @Override
        public void onLoaderReset(Loader<Long> loader) {
            TimestampHelper.getInstance().onLoaderReset(loader);
        }
    }

    private class InstallLoaderCallbacks implements LoaderManager.LoaderCallbacks<Void> {

        @Override
        public Loader<Void> onCreateLoader(int id, Bundle args) {
            return new AsyncDefaultPackageInstaller(getApplicationContext());
        }

        @Override
        public void onLoadFinished(Loader<Void> loader, Void data) {
            // Only counts the id registered in onCreate; the Void data carries nothing.
            if (loader.getId() == 10001) {
                mPackageInstalled = true;
                checkConditions();
            }
        }

        @Override
        public void onLoaderReset(Loader<Void> loader) {
        }
    }
}
