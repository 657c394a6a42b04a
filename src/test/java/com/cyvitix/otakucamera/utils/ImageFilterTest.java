package com.cyvitix.otakucamera.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.cyvitix.otakucamera.App;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = App.class)
public class ImageFilterTest {

    private static Bitmap solid(int color, int size) {
        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    private static boolean isGray(int c) {
        return Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c);
    }

    @Test
    public void turnsAPhotoAndAFrameIntoAFilteredBlendedBitmap() throws Exception {
        ImageFilter filter = ImageFilter.sharedInstance();
        filter.setTones(solid(Color.rgb(40, 40, 40), 480), solid(Color.rgb(90, 90, 90), 480),
                solid(Color.rgb(140, 140, 140), 480), solid(Color.rgb(190, 190, 190), 480));
        // a photo 960 px wide: a dark red left half, a light yellow right half
        Bitmap photo = Bitmap.createBitmap(960, 960, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(250, 250, 200));
        for (int y = 0; y < 960; y++) {
            for (int x = 0; x < 480; x++) {
                photo.setPixel(x, y, Color.rgb(120, 10, 10));
            }
        }
        // a frame: an opaque blue border of 40 px around a transparent window
        Bitmap frame = Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 480; x++) {
                boolean border = x < 40 || x >= 440 || y < 40 || y >= 440;
                frame.setPixel(x, y, border ? Color.BLUE : Color.TRANSPARENT);
            }
        }

        Bitmap filtered = filter.processImage(photo, 100, 100);
        Bitmap result = ImageFilter.blendImages(filtered, frame, 480, 480);

        assertEquals(480, result.getWidth());
        assertEquals(Color.BLUE, result.getPixel(10, 240));
        int dark = result.getPixel(120, 240);
        int light = result.getPixel(360, 240);
        assertTrue(isGray(dark) && isGray(light));
        assertEquals(40, Color.red(dark));
        assertEquals(255, Color.red(light));
        // the edge between the halves is drawn as a darker line
        assertNotEquals(Color.red(dark), Color.red(result.getPixel(240, 240)));
    }
}
