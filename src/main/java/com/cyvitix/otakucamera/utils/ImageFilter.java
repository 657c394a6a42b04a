/*
 * Renders a photo with OpenCV as a picture made of tone textures. The input is turned to
 * grayscale, resized to 480x480 and blurred, then split into four brightness bands that are each
 * filled from a tone texture, plus a pure-white band, and finally darkened along Sobel edges. The
 * four textures live as grayscale Mats in a singleton and must be set through setTones or setTone1
 * to setTone4 before processImage, which checks isToneLoaded. blendImages is a separate static
 * helper that stacks an overlay bitmap on a source at a given size.
 */
package com.cyvitix.otakucamera.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.Log;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class ImageFilter {
    /**
     * Fixed output size; the tone Mats must be this size too, because Core.add with a mask
     * requires operands of matching size and type.
     */
    private static final int IMAGE_WIDTH = 480;
    private static final int IMAGE_HEIGHT = 480;
    private static final String TAG = "ImageFilter";
    /**
     * Grayscale texture Mats: tone1 fills the darkest band and tone4 the lightest non-white band;
     * each stays null until set.
     */
    private Mat tone1, tone2, tone3, tone4;
    private static ImageFilter instance = null;

    /**
     * Builds an edge map: x and y first derivatives are computed in 16-bit signed form so negative
     * slopes are not clipped, turned into 8-bit magnitudes, averaged, then doubled with saturation
     * at 255. For example, |dx| 60 and |dy| 100 average to 80 and become 160 after doubling.
     */
    private static void sovelFilter(Mat src, Mat dst) {
        // SobelX1
        Mat temp = new Mat();
        Imgproc.Sobel(src, temp, CvType.CV_16S, 1, 0);
        Core.convertScaleAbs(temp, temp);
        // SobelY1
        Mat temp2 = new Mat();
        Imgproc.Sobel(src, temp2, CvType.CV_16S, 0, 1);
        Core.convertScaleAbs(temp2, temp2);
        // SobelX1+SobelY1
        Core.addWeighted(temp, 0.5, temp2, 0.5, 0, dst);
        Core.multiply(dst, new Scalar(2), dst);
    }

    /**
     * Draws src stretched to width x height into a new ARGB_8888 bitmap, then draws overlay
     * stretched over the same rectangle on top of it; the caller owns the returned bitmap.
     */
    public static Bitmap blendImages(Bitmap src, Bitmap overlay, int width, int height) {
        Matrix transform = new Matrix();
        // scaling image
        float widthScale = (float) width / src.getWidth();
        float heightScale = (float) height / src.getHeight();
        transform.postScale(widthScale, heightScale);
        Bitmap retImage;
        // to avoid OutOfMemoryError, retry.
        try {
            retImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            Log.w(TAG, "retry to allocate Bitmap:" + e);
            // Only one gc and retry is made; a second OutOfMemoryError propagates to the caller.
            System.gc();
            retImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(retImage);
        Rect src_rect = new Rect(0, 0, src.getWidth(), src.getHeight());
        Rect rect = new Rect(0, 0, width, height);
        canvas.drawBitmap(src, src_rect, rect, null);
        src_rect = new Rect(0, 0, overlay.getWidth(), overlay.getHeight());
        // A null paint draws with default alpha blending, so overlay pixels with alpha 0 leave the
        // src pixels visible.
        canvas.drawBitmap(overlay, src_rect, rect, null);
        return retImage;
    }

    /**
     * Creates the singleton once under a class lock; sharedInstance returns null until this has
     * run.
     */
    public static ImageFilter createInstance() {
        synchronized (ImageFilter.class) {
            if (instance == null) {
                instance = new ImageFilter();
            }
        }

        return instance;
    }

    public static ImageFilter sharedInstance() {
        return instance;
    }

    private ImageFilter() {
    }

    /**
     * True only when all four tones are set and none of them is an empty Mat.
     */
    public boolean isToneLoaded() {
        if (tone1 == null || tone2 == null || tone3 == null || tone4 == null) {
            return false;
        }
        return !((tone1.empty()) || (tone2.empty()) || (tone3.empty()) || (tone4.empty()));
    }

    /**
     * sobelThreshold sets how strong an edge must be before it darkens the result, and
     * baseThreshold sets the upper limit of the darkest band. Throws when a tone is missing;
     * otherwise the result is always a new 480x480 bitmap.
     */
    public Bitmap processImage(Bitmap bitmap, int sobelThreshold, int baseThreshold) throws Exception {
        if (!isToneLoaded()) {
            throw new Exception("tone is empty, please call setTones() before using processImage()");
        }

        Mat srcMat = new Mat();
        Utils.bitmapToMat(bitmap, srcMat);
        // A single gray channel lets the thresholds act on brightness and gives masks and tones
        // one shared type.
        Imgproc.cvtColor(srcMat, srcMat, Imgproc.COLOR_RGB2GRAY);
        // resize image
        if ((bitmap.getWidth() != IMAGE_WIDTH) || (bitmap.getHeight() != IMAGE_HEIGHT)) {
            Imgproc.resize(srcMat, srcMat, new Size(IMAGE_WIDTH, IMAGE_HEIGHT));
        }
        // The bands are cut from this 3x3 box-blurred copy, while the Sobel edges further down use
        // the unblurred srcMat.
        Mat blurMat = new Mat();
        // blurring image
        Imgproc.blur(srcMat, blurMat, new Size(3, 3));
        // tone levels, each 20 above the previous
        Mat th1Mat = new Mat();
        // With baseThreshold 100, th1 marks pixels <=100, th2 <=120, th3 <=140 and th4 <=160.
        // whiteMat marks pixels above 160.
        Imgproc.threshold(blurMat, th1Mat, baseThreshold, 255, Imgproc.THRESH_BINARY_INV);
        Mat th2Mat = new Mat();
        baseThreshold += 20;
        Imgproc.threshold(blurMat, th2Mat, baseThreshold, 255, Imgproc.THRESH_BINARY_INV);
        Mat th3Mat = new Mat();
        baseThreshold += 20;
        Imgproc.threshold(blurMat, th3Mat, baseThreshold, 255, Imgproc.THRESH_BINARY_INV);
        Mat th4Mat = new Mat();
        baseThreshold += 20;
        Imgproc.threshold(blurMat, th4Mat, baseThreshold, 255, Imgproc.THRESH_BINARY_INV);
        // white area
        Mat whiteMat = new Mat();
        // Uses the value left after the three increments, base+60, in non-inverted mode, so
        // whiteMat marks exactly the pixels that th4Mat leaves out.
        Imgproc.threshold(blurMat, whiteMat, baseThreshold, 255, Imgproc.THRESH_BINARY);
        // filtering
        Mat retMat = new Mat(srcMat.size(), srcMat.type());
        retMat.setTo(new Scalar(0));
        // Each band is its upper mask minus the next lower one, and the order matters: th4 minus
        // th3 must use th3 before th3 is itself reduced to its band. With base 100, a pixel of 130
        // is set in th3 and th4 but not in th2, so it ends up only in the th3 band and receives
        // tone3.
        Core.subtract(th4Mat, th3Mat, th4Mat);
        // Adds tone4 pixels into retMat only where the band mask is non-zero; since the bands do
        // not overlap, adding to the zeroed retMat simply places each tone's values.
        Core.add(retMat, this.tone4, retMat, th4Mat);
        Core.subtract(th3Mat, th2Mat, th3Mat);
        Core.add(retMat, this.tone3, retMat, th3Mat);
        Core.subtract(th2Mat, th1Mat, th2Mat);
        Core.add(retMat, this.tone2, retMat, th2Mat);
        // th1 already is the darkest band (pixels at or below the base), so it needs no
        // subtraction.
        Core.add(retMat, this.tone1, retMat, th1Mat);
        // Adding whiteMat under its own mask sets the pixels above base+60 to 255.
        Core.add(retMat, whiteMat, retMat, whiteMat);

        Mat sobelMat = new Mat();
        sovelFilter(srcMat, sobelMat);
        // THRESH_TOZERO keeps edge strength above sobelThreshold and zeroes the rest; the 250 has
        // no effect in this mode. With threshold 50, an edge of 160 stays 160 and an edge of 40
        // becomes 0.
        Imgproc.threshold(sobelMat, sobelMat, sobelThreshold, 250, Imgproc.THRESH_TOZERO);
        // Saturating subtraction darkens the toned image along strong edges and floors at 0, so a
        // 200 pixel under a 160 edge becomes 40.
        Core.subtract(retMat, sobelMat, retMat);

        Bitmap retImage;
        // to avoid OutOfMemoryError, retry.
        try {
            retImage = Bitmap.createBitmap(IMAGE_WIDTH, IMAGE_HEIGHT, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            Log.w(TAG, "run gc:" + e);
            System.gc();
            retImage = Bitmap.createBitmap(IMAGE_WIDTH, IMAGE_HEIGHT, Bitmap.Config.ARGB_8888);
        }
        // Writes the single-channel result into the ARGB bitmap as gray pixels.
        Utils.matToBitmap(retMat, retImage);

        return retImage;
    }

    /**
     * Each setter stores a fresh grayscale Mat and leaves the other tones as they were.
     */
    public void setTone1(Bitmap bitmap) {
        this.tone1 = new Mat();
        Utils.bitmapToMat(bitmap, this.tone1);
        Imgproc.cvtColor(this.tone1, this.tone1, Imgproc.COLOR_RGB2GRAY);
    }

    public void setTone2(Bitmap bitmap) {
        this.tone2 = new Mat();
        Utils.bitmapToMat(bitmap, this.tone2);
        Imgproc.cvtColor(this.tone2, this.tone2, Imgproc.COLOR_RGB2GRAY);
    }

    public void setTone3(Bitmap bitmap) {
        this.tone3 = new Mat();
        Utils.bitmapToMat(bitmap, this.tone3);
        Imgproc.cvtColor(this.tone3, this.tone3, Imgproc.COLOR_RGB2GRAY);
    }

    public void setTone4(Bitmap bitmap) {
        this.tone4 = new Mat();
        Utils.bitmapToMat(bitmap, this.tone4);
        Imgproc.cvtColor(this.tone4, this.tone4, Imgproc.COLOR_RGB2GRAY);
    }

    /**
     * Applies the same conversion to all four tones at once; no size is checked here, so a tone
     * that is not 480x480 fails only when processImage adds it under a mask.
     */
    public void setTones(Bitmap tone1, Bitmap tone2, Bitmap tone3, Bitmap tone4) {
        this.tone1 = new Mat();
        Utils.bitmapToMat(tone1, this.tone1);
        Imgproc.cvtColor(this.tone1, this.tone1, Imgproc.COLOR_RGB2GRAY);

        this.tone2 = new Mat();
        Utils.bitmapToMat(tone2, this.tone2);
        Imgproc.cvtColor(this.tone2, this.tone2, Imgproc.COLOR_RGB2GRAY);

        this.tone3 = new Mat();
        Utils.bitmapToMat(tone3, this.tone3);
        Imgproc.cvtColor(this.tone3, this.tone3, Imgproc.COLOR_RGB2GRAY);

        this.tone4 = new Mat();
        Utils.bitmapToMat(tone4, this.tone4);
        Imgproc.cvtColor(this.tone4, this.tone4, Imgproc.COLOR_RGB2GRAY);
    }
}
