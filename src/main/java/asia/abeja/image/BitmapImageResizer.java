/*
 * Decodes an image in two passes. A bounds-only pass reads the width and height into
 * BitmapFactory.Options, and calculateInSampleSize picks a power-of-two reduction. A second pass
 * then decodes the pixels at that reduction. The Uri variant opens the content stream again for
 * each pass, because the first pass consumes it.
 */
package asia.abeja.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes images scaled down by a power of two so that they are no smaller than the requested size.
 */
public class BitmapImageResizer {

    /** Null when the uri cannot be read or decoded. */
    public static Bitmap decodeSampledBitmapFromUri(Context context, Uri uri, int reqWidth, int reqHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixels
            // are allocated.
            options.inJustDecodeBounds = true;
            decodeStream(context, uri, options);
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            return decodeStream(context, uri, options);
        } catch (IOException e) {
            return null;
        }
    }

    /** Null when the file cannot be decoded. */
    public static Bitmap decodeSampledBitmapFromFile(String filename, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filename, options);
    }

    private static Bitmap decodeStream(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream is = context.getContentResolver().openInputStream(uri);
        if (is == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(is, null, options);
        } finally {
            is.close();
        }
    }

    /** The largest power of two that keeps both sides at or above the requested ones. */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // Example: a 4000 x 3000 image requested at 500 x 500 doubles to 2 (2000 x 1500), then 4
        // (1000 x 750). It stops there because 8 would give a height of 375, below 500, so the
        // decoded size is 1000 x 750.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth
                && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
