/*
 * Makes a rotated copy of the source bitmap on the loader thread and returns it; the source is
 * left as it is.
 */
package com.cyvitix.otakucamera.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Rotates the photo being trimmed off the UI thread: the source (a copy of the original) turned by
 * the given degrees from the original. isColor is the frame's colour flag as the caller passes it.
 */
public class AsyncImageProcessLoader extends BaseAsyncTaskLoader<Bitmap> {
    private final Bitmap mSource;
    private final int mDegrees;

    public AsyncImageProcessLoader(Context context, Bitmap source, int degrees, boolean isColor) {
        super(context);
        mSource = source;
        mDegrees = degrees;
    }

    @Override
    public Bitmap loadInBackground() {
        Matrix matrix = new Matrix();
        matrix.postRotate(mDegrees);
        // filter true smooths the resampled pixels; the output is the rotated bounding box, so 90
        // or 270 degrees swaps the sides, e.g. 640x480 becomes 480x640.
        return Bitmap.createBitmap(mSource, 0, 0, mSource.getWidth(), mSource.getHeight(), matrix, true);
    }
}
