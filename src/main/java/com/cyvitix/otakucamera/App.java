/*
 * Sets up process-wide services once, when the application starts: it initializes the libraries,
 * registers the device locale with Parse only when it has changed, and builds the shared image
 * cache. It also creates the DAO and holder instances kept in fields, and onTerminate releases
 * them. Every cache operation (init, clear, flush, close) is queued through CacheAsyncTask, which
 * dispatches an integer code to the matching *Internal method off the main thread. The cache must
 * exist first: each internal method checks mImageCache for null, so requests made before
 * initImageCache or after a close do nothing.
 */
package com.cyvitix.otakucamera;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;

import asia.abeja.bitmap.ImageCache;

import com.cyvitix.otakucamera.database.FrameInfoDAO;
import com.cyvitix.otakucamera.database.FramePackageInfoDAO;
import com.cyvitix.otakucamera.model.FramePackages;
import com.cyvitix.otakucamera.utils.ImageDataHolder;
import com.cyvitix.otakucamera.utils.ImageFilter;
import com.cyvitix.otakucamera.utils.Logger;
import com.cyvitix.otakucamera.utils.TimestampHelper;
import com.cyvitix.otakucamera.utils.VolleyHelper;
import com.parse.Parse;
import com.parse.ParseInstallation;
import com.parse.PushService;
import com.sileria.android.Kit;

import org.opencv.android.OpenCVLoader;

public class App extends Application {
    public static final int APP_THEME = R.style.Theme_Sherlock_Light;
    public static final int APP_THEME_NO_ACTION_BAR = R.style.Theme_Sherlock_Light_NoActionBar;
    private static final String PREF_CURRENT_LOCALE = "current_locale";
    private static final String IMAGE_CACHE_DIR = "app_img_cache";
    /**
     * 15 * 1024 * 1024 = 15,728,640 bytes for the on-disk image cache.
     */
    private static final int DISK_CACHE_SIZE = 15 * 1024 * 1024;
    /**
     * Fraction handed to setMemCacheSizePercent to size the in-memory cache.
     */
    private static final float IMAGE_CACHE_PERCENT = 0.2f;

    /**
     * Handed out by getImageCache. It is null before initImageCache runs and after
     * closeCacheInternal, which is why every internal cache method checks it.
     */
    private ImageCache mImageCache = null;
    private ImageFilter mImageFilter = null;
    private FramePackageInfoDAO mFramePackageInfoDAO = null;
    private FramePackages mFramePackages = null;
    private FrameInfoDAO mFrameInfoDAO = null;
    private ImageDataHolder mImageDataHolder = null;

    @Override
    public void onCreate() {
        Kit.init(getApplicationContext());
        super.onCreate();
        Logger.heap();

        Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
        PushService.setDefaultPushCallback(this, ParseActivity.class);

        // Runs after Parse.initialize because checkLocale writes to the current ParseInstallation.
        checkLocale();

        VolleyHelper.initialize(getApplicationContext());

        initImageCache();

        TimestampHelper.initialize(this);

        // These instances live for the whole process and are released in onTerminate.
        mFramePackageInfoDAO = FramePackageInfoDAO.createDAOInstance(this);
        mFramePackages = FramePackages.createInstance();
        mFrameInfoDAO = FrameInfoDAO.createDAOInstance(this);
        mImageDataHolder = ImageDataHolder.createInstance(this);
        OpenCVLoader.initDebug();
        mImageFilter = ImageFilter.createInstance();
    }

    @Override
    public void onTerminate() {
        // Each resource is released and its field nulled, so a repeated release skips it.
        if (mFramePackageInfoDAO != null) {
            mFramePackageInfoDAO.close();
            mFramePackageInfoDAO = null;
        }

        if (mFrameInfoDAO != null) {
            mFrameInfoDAO.close();
            mFrameInfoDAO = null;
        }

        if (mImageDataHolder != null) {
            mImageDataHolder.free();
            mImageDataHolder = null;
        }

        if (mImageFilter != null) {
            mImageFilter = null;
        }

        Logger.heap();

        Kit.destroy();
    }

    private void initImageCache() {
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
        cacheParams.setMemCacheSizePercent(this, IMAGE_CACHE_PERCENT);

        // メモリキャッシュは API13 以前ではオフにする
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            cacheParams.memoryCacheEnabled = false;
        }
        cacheParams.diskCacheSize = DISK_CACHE_SIZE;

        // Guards against replacing an existing cache. initCache then queues disk-cache setup so
        // that work runs on a background thread.
        if (mImageCache == null) {
            mImageCache = new ImageCache(cacheParams);
            initCache();
        }
    }

    /**
     * Each public cache method only queues a new CacheAsyncTask and returns at once; the matching
     * *Internal method does the work in doInBackground.
     */
    public void clearCache() {
        new CacheAsyncTask().execute(CacheAsyncTask.MESSAGE_CLEAR);
    }

    protected void clearCacheInternal() {
        if (mImageCache != null) {
            mImageCache.clearCache();
        }
    }

    public void closeCache() {
        new CacheAsyncTask().execute(CacheAsyncTask.MESSAGE_CLOSE);
    }

    protected void closeCacheInternal() {
        if (mImageCache != null) {
            mImageCache.close();
            // Nulling the field turns later clear, flush and init requests into no-ops.
            mImageCache = null;
        }
    }

    public void flushCache() {
        new CacheAsyncTask().execute(CacheAsyncTask.MESSAGE_FLUSH);
    }

    protected void flushCacheInternal() {
        if (mImageCache != null) {
            mImageCache.flush();
        }
    }

    public ImageCache getImageCache() {
        return mImageCache;
    }

    public void initCache() {
        new CacheAsyncTask().execute(CacheAsyncTask.MESSAGE_INIT_DISK_CACHE);
    }

    protected void initDiskCacheInternal() {
        if (mImageCache != null) {
            mImageCache.initDiskCache();
        }
    }

    /**
     * Takes an Integer message code as the first execute argument and calls the matching internal
     * method on a background thread. An unknown code does nothing, and a non-Integer argument
     * fails the cast.
     */
    protected class CacheAsyncTask extends AsyncTask<Object, Void, Void> {
        private static final int MESSAGE_CLEAR = 0;
        private static final int MESSAGE_INIT_DISK_CACHE = 1;
        private static final int MESSAGE_FLUSH = 2;
        private static final int MESSAGE_CLOSE = 3;

        @Override
        protected Void doInBackground(Object... params) {
            switch ((Integer) params[0]) {
                case MESSAGE_CLEAR:
                    clearCacheInternal();
                    break;
                case MESSAGE_INIT_DISK_CACHE:
                    initDiskCacheInternal();
                    break;
                case MESSAGE_FLUSH:
                    flushCacheInternal();
                    break;
                case MESSAGE_CLOSE:
                    closeCacheInternal();
                    break;
            }
            return null;
        }

    }

    private void checkLocale() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String savedLocale = prefs.getString(PREF_CURRENT_LOCALE, "");
        // Compared as the Locale toString form, for example en_US.
        String locale = getResources().getConfiguration().locale.toString();

        // Only a changed locale is saved and pushed, so repeated launches with the same locale
        // skip the Parse save.
        if (!locale.equals(savedLocale)) {
            Logger.debug("new locale is found, registering");
            // SharedPreferences にセーブ
            prefs.edit().putString(PREF_CURRENT_LOCALE, locale).commit();

            ParseInstallation is = ParseInstallation.getCurrentInstallation();
            is.put("locale", locale);
            is.saveInBackground();
        }
    }

}
