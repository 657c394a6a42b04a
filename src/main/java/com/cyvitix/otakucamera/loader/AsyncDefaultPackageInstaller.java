/*
 * Runs DefaultPackageInstaller.install on the loader thread; the Void result only signals
 * completion, and the base loader keeps it, so a restart does not install again.
 */
package com.cyvitix.otakucamera.loader;

import android.content.Context;

import com.cyvitix.otakucamera.installer.DefaultPackageInstaller;

/**
 * Installs the bundled frame packages off the main thread; the result (null) tells that it is done.
 */
public class AsyncDefaultPackageInstaller extends BaseAsyncTaskLoader<Void> {
    public AsyncDefaultPackageInstaller(Context context) {
        super(context);
    }

    @Override
    public Void loadInBackground() {
        new DefaultPackageInstaller(getContext()).install();
        return null;
    }
}
