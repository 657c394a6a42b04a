package com.cyvitix.otakucamera;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's media scanner for tests: it reports each scanned file back with a media URI, as
 * the scanner of a device does (Robolectric's own records the paths and never calls back).
 */
@Implements(MediaScannerConnection.class)
public class ShadowScanningMediaScanner {
    private static int lastId = 0;

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
            MediaScannerConnection.OnScanCompletedListener callback) {
        for (String path : paths) {
            callback.onScanCompleted(path, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(++lastId)));
        }
    }
}
