/*
 * Saves bitmaps as JPEG files in an app folder under the public pictures directory, registers them
 * with the media scanner, and deletes media by content URI. saveBitmapAsPicture writes the file
 * through saveBitmap, which gets its folder from ensureDirectory. It then scans the file and, once
 * scanning ends, hands the path and content URI to the listener on the thread that made the call.
 */
package com.cyvitix.otakucamera.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Media file helper
 */
public class MediaHelper {
    /**
     * MIME type passed to the media scanner along with each saved file.
     */
    public static final String IMAGE_TYPE = "image/jpeg";

    private static final String DIR_NAME = "OtakuCamera";

    private static final int COMPRESS_QUALITY = 90;

    /**
     * On saved listener
     */
    public interface OnSavedListener {
        /**
         * Called when the bitmap is converted into a file, and the file has been scanned in MediaStore.
         */
        void onSaved(String path, Uri uri);
    }

    /**
     * Save bitmap into file(s).
     * Call OnSavedListener#onSaved when successful.
     */
    public static void saveBitmapAsPicture(Context context, Bitmap bitmap, OnSavedListener listener)
            throws IOException {
        File file = saveBitmap(bitmap);
        // Returns without ever calling the listener when no regular file was written.
        if ((file == null) || (!file.isFile())) return;

        // Created on the calling thread, so that thread needs a Looper and is the one that later
        // receives onSaved.
        final Handler handler = new Handler();

        String[] paths = { file.getAbsolutePath() };
        String[] medias = { IMAGE_TYPE };
        // A final copy is needed for use inside the anonymous classes; a null listener would throw
        // only later, when the posted callback runs.
        final OnSavedListener listener2 = listener;
        MediaScannerConnection.scanFile(context, paths, medias,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(final String path, final Uri uri) {
                        // The scan completion arrives on a thread other than the caller's; posting
                        // moves the callback onto the handler's thread.
                        handler.post(new Runnable() {
                            public void run() {
                                listener2.onSaved(path, uri);
                            }
                        });
                    }
                });
    }

    /**
     * Deletes the row behind uri through the content resolver; the count of deleted rows is not
     * checked.
     */
    public static void removeUri(Context context, Uri uri) {
        Logger.debug("removing " + uri.toString());
        context.getContentResolver().delete(uri, null, null);
    }

    /**
     * Get public picture directory
     */
    private static File ensureDirectory() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir = new File(dir, DIR_NAME);
        // The mkdir result is ignored, and it is false when the folder already exists; a folder
        // that truly cannot be made shows up as an IOException when the file is opened.
        dir.mkdir();

        return dir;
    }

    /**
     * Save bitmap into file.
     */
    private static File saveBitmap(Bitmap bitmap) throws IOException {
        Date date = new Date();
        // The quoted '.jpg' is literal text, so file names take the form yyyyMMdd_HHmmss.jpg, with
        // one-second resolution.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss'.jpg'");
        String filename = formatter.format(date);

        File dir = ensureDirectory();
        File file = new File(dir, filename);

        OutputStream fos = null;
        try {
            // The inner finally closes the stream even when compress throws; the outer catch logs
            // any IOException from opening, writing or closing and then rethrows it.
            try {
                fos = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, COMPRESS_QUALITY, fos);
            } finally {
                if (fos != null) fos.close();
            }
            Logger.debug("bitmap saved as " + file.getAbsolutePath());
        } catch (IOException e) {
            Logger.error("failed to save bitmap as a picture file", e);
            throw e;
        }

        return file;
    }
}
