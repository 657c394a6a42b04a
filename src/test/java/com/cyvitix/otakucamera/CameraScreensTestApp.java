/*
 * Application for Robolectric screen tests. Before App's own start-up runs, it clears the static
 * state that would otherwise carry over from an earlier test in the same JVM. It also draws a
 * photo for the screens to process, with known pixel values.
 */
package com.cyvitix.otakucamera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.cyvitix.otakucamera.utils.ImageDataHolder;
import com.cyvitix.otakucamera.utils.ImageFilter;

import org.robolectric.util.ReflectionHelpers;

/**
 * The camera's application for screen tests: App as a new process starts it, with the splash not
 * yet run.
 */
public class CameraScreensTestApp extends App {
    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(SplashActivity.class, "isStarted", false);
        // Storage singletons and the disk stats come first, then the holder and filter instances.
        // All of them are reset before super.onCreate, so App starts on the state of a new
        // process.
        CameraTestSupport.freshStart();
        ReflectionHelpers.setStaticField(ImageDataHolder.class, "instance", null);
        ReflectionHelpers.setStaticField(ImageFilter.class, "instance", null);
        super.onCreate();
    }

    /** A photo with a dark square on a light gradient, so filters and crops have something to show. */
    public static Bitmap photo(int width, int height) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        for (int x = 0; x < width; x++) {
            // The grey level rises from 80 at x = 0 towards 255 using integer division. For width
            // 64 and x = 63 it is 80 + 11025 / 64 = 80 + 172 = 252.
            int v = 80 + 175 * x / width;
            Paint p = new Paint();
            p.setColor(Color.rgb(v, v, v));
            c.drawLine(x, 0, x, height, p);
        }
        Paint dark = new Paint();
        dark.setColor(Color.rgb(30, 30, 30));
        // The square covers the second quarter on each axis, for example (16, 12) to (32, 24) for
        // a 64 x 48 photo, and it is darker than every gradient column.
        c.drawRect(width / 4, height / 4, width / 2, height / 2, dark);
        return b;
    }
}
