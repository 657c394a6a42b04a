/*
 * Holds four bitmaps (captured, cropped, frame and processed) and a FrameInformation in a
 * process-wide singleton, so every caller of getInstance sees the same state. createInstance must
 * run with the App before getInstance returns non-null. Each setter recycles the bitmap it
 * replaces and stores the result of Bitmap.createBitmap on the argument. free recycles all four
 * and clears them, while flushImages only delegates to the App and requests garbage collection.
 */
package com.cyvitix.otakucamera.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.DisplayMetrics;

import asia.abeja.image.BitmapImageResizer;

import com.cyvitix.otakucamera.App;
import com.cyvitix.otakucamera.model.FrameInformation;

public class ImageDataHolder {
    private static ImageDataHolder instance = null;
    private App mApp = null;

    private FrameInformation frameInfo = null;
    private Bitmap capturedImage = null;
    private Bitmap croppedImage = null;
    private Bitmap frameImage = null;
    private Bitmap processedImage = null;

    private ImageDataHolder(App application) {
        mApp = application;
    }

    /**
     * Lazily creates the singleton under a class lock; later calls ignore their argument and
     * return the first instance.
     */
    public static ImageDataHolder createInstance(App application) {
        synchronized (ImageDataHolder.class) {
            if (instance == null) {
                instance = new ImageDataHolder(application);
            }
        }
        return instance;
    }

    public static ImageDataHolder getInstance() {
        return instance;
    }

    /**
     * Does not itself recycle the bitmaps held here; free is the method that releases those.
     */
    public void flushImages() {
        mApp.flushCache();
        System.gc();
    }

    /**
     * Recycles each held bitmap and nulls the references, so getters return null afterwards; a
     * second call does nothing more because the null checks skip cleared slots.
     */
    public void free() {
        if (capturedImage != null) capturedImage.recycle();
        if (croppedImage != null) croppedImage.recycle();
        if (frameImage != null) frameImage.recycle();
        if (processedImage != null) processedImage.recycle();
        capturedImage = croppedImage = frameImage = processedImage = null;
    }

    public Bitmap getCapturedImage() {
        return capturedImage;
    }

    /**
     * Recycling the old bitmap before replacing it releases its pixel memory at once; any caller
     * still holding the old reference from getCapturedImage must not draw it afterwards.
     */
    public void setCapturedImage(Bitmap bmp) {
        if (capturedImage != null) capturedImage.recycle();
        capturedImage = Bitmap.createBitmap(bmp);
    }

    public Bitmap getCroppedImage() {
        return croppedImage;
    }

    public void setCroppedImage(Bitmap bmp) {
        if (croppedImage != null) croppedImage.recycle();
        croppedImage = Bitmap.createBitmap(bmp);
    }

    public Bitmap getFrameImage() {
        return frameImage;
    }

    public void setFrameImage(Bitmap bmp) {
        if (frameImage != null) frameImage.recycle();
        frameImage = Bitmap.createBitmap(bmp);
    }

    public Bitmap getProcessedImage() {
        return processedImage;
    }

    public void setProcessedImage(Bitmap bmp) {
        if (processedImage != null) processedImage.recycle();
        processedImage = Bitmap.createBitmap(bmp);
    }

    public FrameInformation getFrameInfo() {
        return frameInfo;
    }

    public void setFrameInfo(FrameInformation frameInfo) {
        this.frameInfo = frameInfo;
    }

    /**
     * Decodes src through BitmapImageResizer with bounds taken from the display metrics and stores
     * it via setCapturedImage; when decoding yields null it returns false and leaves the current
     * captured image as it was.
     */
    public boolean readAsCapturedImage(Context context, Uri src) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int maxWidth = metrics.widthPixels;
        int maxHeight = metrics.widthPixels;

        Bitmap image = BitmapImageResizer.decodeSampledBitmapFromUri(
                context.getApplicationContext(),
                src, maxWidth, maxHeight);
        if (image == null) {
            return false;
        }

        this.setCapturedImage(image);
        return true;
    }
}
