/*
 * Keeps the last result across stops and starts: onStartLoading delivers it at once and loads
 * again only the first time or after a content change, and onReset drops it.
 */
package com.cyvitix.otakucamera.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * A support loader that runs loadInBackground once and hands the kept result to later starts.
 */
public abstract class BaseAsyncTaskLoader<T> extends AsyncTaskLoader<T> {
    private T mResult;
    private boolean mLoaded = false;

    public BaseAsyncTaskLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(T data) {
        // Kept even while stopped, so the next start delivers it without loading again.
        mResult = data;
        mLoaded = true;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mLoaded) {
            deliverResult(mResult);
        }
        // A reload runs only for the first load or when content changed; otherwise the kept result
        // is all the caller gets.
        if (takeContentChanged() || !mLoaded) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        // After a reset the next start runs loadInBackground afresh.
        mResult = null;
        mLoaded = false;
    }
}
