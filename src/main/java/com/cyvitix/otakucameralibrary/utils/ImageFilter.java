/*
 * Turns a photo into a 480x480 screentone picture. It blurs the grayscale image, splits brightness
 * into four dark bands plus white, fills each band with one of four grayscale tone textures, and
 * then darkens the Sobel edges. The tones must be loaded through setTones or setTone1 to setTone4
 * before processImage, which otherwise throws. The singleton comes from createInstance, and
 * sharedInstance returns null until then. blendImages is static and does not use the instance.
 */
package com.cyvitix.otakucameralibrary.utils;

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
	private Mat tone1, tone2, tone3, tone4;
	
	private static ImageFilter instance = null;
	private static final String TAG = "ImageFilter";
	private static final int IMAGE_WIDTH = 480;
	private static final int IMAGE_HEIGHT = 480;
	
	/**
	 * True only when all four tone Mats exist and are non-empty.
	 */
	public boolean isToneLoaded() {
		if(tone1 == null || tone2 == null || tone3 == null || tone4 == null
				|| tone1.empty() || tone2.empty() || tone3.empty() || tone4.empty()) {
			return false;
		}
		return true;
	}

	/**
	 * ２枚の画像を重ね合わせる
	 * @param backbmp の上に frontbmp を重ねる
	 * @param width 拡大縮小をする場合　拡大すべき画像X軸サイズ
	 * @param height 拡大縮小をする場合　拡大すべき画像Y軸サイズ
	 * @return resultbmp
	 */
	public static Bitmap blendImages(Bitmap backbmp, Bitmap frontbmp, int width, int height) {
		Matrix matrix = new Matrix();

		// 拡大倍率を設定
		float scaleWidth = (float) width / backbmp.getWidth();
		float scaleHeight = (float) height / backbmp.getHeight();
		
		matrix.postScale(scaleWidth, scaleHeight);
		
		Bitmap bmp = null;
		try {
			// On OutOfMemoryError the allocation is tried once more after a GC request, and a
			// second failure propagates to the caller.
			bmp =  Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			Log.w(TAG ,"retry to allocate Bitmap:" + e);
			System.gc();
			bmp =  Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}
		Canvas canvas = new Canvas(bmp);
		 
		// まずは拡大した貼り付け先画像を貼り付る
		Rect src = new Rect(0, 0, backbmp.getWidth(), backbmp.getHeight());
		Rect dst = new Rect(0, 0 ,width, height);
		// Both bitmaps are stretched over the same width x height rectangle. A null Paint draws
		// the front with its own alpha, so its transparent pixels let the back image show through.
		canvas.drawBitmap(backbmp, src, dst, null);
		
		// 貼り付け画像を貼り付ける
		src = new Rect(0, 0, frontbmp.getWidth(), frontbmp.getHeight());
		dst = new Rect(0, 0 ,width, height);
		canvas.drawBitmap(frontbmp, src, dst, null);
		
		return bmp;
	}

	public static ImageFilter createInstance() {
		synchronized(ImageFilter.class) {
			if(instance == null) {
				instance = new ImageFilter();
			}
		}
		
		return instance;
	}
	public static ImageFilter sharedInstance() {
		return instance;
	}
	
	public Bitmap processImage(Bitmap inputImage, int edgeThresh, int baseToneThresh) throws Exception{
		Bitmap retImage;
		Mat input;
		
		if(!isToneLoaded()) {
			throw new Exception("tone is empty, please call setTones() before using processImage()");
		}
		// Mat 取得
		input = new Mat();
		Utils.bitmapToMat(inputImage, input);
		
		// グレースケール化
		Imgproc.cvtColor(input, input, Imgproc.COLOR_RGB2GRAY);

		// The image is forced to 480x480 so that it is the same size as the tone Mats in the
		// masked adds below. The tone bitmaps must therefore be 480x480 as well.
		if( inputImage.getWidth() != IMAGE_WIDTH || inputImage.getHeight() != IMAGE_HEIGHT) {
			Imgproc.resize(input, input, new Size(IMAGE_WIDTH,IMAGE_HEIGHT));
		}

		Mat blured = new Mat();
		Imgproc.blur(input, blured, new Size(3,3));

		Mat[] thMat = new Mat[4];
		for(int i=0; i<4; i++) {
			thMat[i] = new Mat();
		}
		
		// THRESH_BINARY_INV sets to 255 every pixel at or below the threshold. With baseToneThresh
		// 100, the masks cover the ranges <=100, <=120, <=140 and <=160, each containing the one
		// before it.
		Imgproc.threshold(blured, thMat[0], baseToneThresh, 255, Imgproc.THRESH_BINARY_INV);
		Imgproc.threshold(blured, thMat[1], baseToneThresh + 20, 255, Imgproc.THRESH_BINARY_INV);
		Imgproc.threshold(blured, thMat[2], baseToneThresh + 20 * 2, 255, Imgproc.THRESH_BINARY_INV);
		Imgproc.threshold(blured, thMat[3], baseToneThresh + 20 * 3, 255, Imgproc.THRESH_BINARY_INV);
		
		Mat whiteMat = new Mat();
		// With baseToneThresh 100, pixels above 160 become white, right after the last tone.
		Imgproc.threshold(blured, whiteMat, baseToneThresh + 20*3, 255, Imgproc.THRESH_BINARY);


		Mat result = new Mat(input.size(), input.type());
		result.setTo(new Scalar(0));
		// 各階調の領域にトーンを重ねる
		Core.subtract(thMat[3], thMat[2], thMat[3]);
		Core.add(result, tone4, result, thMat[3]);
		Core.subtract(thMat[2], thMat[1], thMat[2]);
		Core.add(result, tone3, result, thMat[2]);
		Core.subtract(thMat[1], thMat[0], thMat[1]);
		Core.add(result, tone2, result, thMat[1]);
		Core.add(result, tone1, result, thMat[0]);
		// Pixels above the last band are still 0 in result, so adding whiteMat under its own mask
		// sets them to 255.
		Core.add(result, whiteMat, result, whiteMat);
		
		Mat soveled = new Mat();
		// The edges are taken from the unblurred grayscale image, so they stay sharper than the
		// band boundaries.
		sovelFilter(input, soveled);
		// THRESH_TOZERO sets values at or below edgeThresh to 0 and keeps the rest unchanged. With
		// edgeThresh 50, 40 becomes 0 and 200 stays 200. The subtraction that follows saturates at
		// 0 on 8-bit data, so strong edges pull the tone toward black.
		Imgproc.threshold(soveled, soveled, edgeThresh, 250, Imgproc.THRESH_TOZERO);

		// エッジを差し引く
		Core.subtract(result, soveled, result);
		
		// bitmapに変換
		try {
			// This uses the same single retry after GC as blendImages. matToBitmap then expands
			// the one-channel result into the ARGB bitmap.
			retImage = Bitmap.createBitmap(IMAGE_WIDTH, IMAGE_HEIGHT, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			Log.w(TAG ,"run gc:"+e);
			System.gc();
			retImage = Bitmap.createBitmap(IMAGE_WIDTH, IMAGE_HEIGHT, Bitmap.Config.ARGB_8888);
		}
		Utils.matToBitmap(result, retImage);
		return retImage;
	}
	
	private ImageFilter() {
		
	}
	
	/**
	 * Each single-tone setter replaces one Mat and converts it to grayscale, so that its type
	 * matches the single-channel result it is added into.
	 */
	public void setTone1(Bitmap tone1Bmp) {
		// Mat 取得・グレースケール化
		tone1 = new Mat();
		Utils.bitmapToMat(tone1Bmp, tone1);
		Imgproc.cvtColor(tone1, tone1, Imgproc.COLOR_RGB2GRAY);
	}
	public void setTone2(Bitmap tone2Bmp) {
		// Mat 取得・グレースケール化
		tone2 = new Mat();
		Utils.bitmapToMat(tone2Bmp, tone2);
		Imgproc.cvtColor(tone2, tone2, Imgproc.COLOR_RGB2GRAY);
	}
	public void setTone3(Bitmap tone3Bmp) {
		// Mat 取得・グレースケール化
		tone3 = new Mat();
		Utils.bitmapToMat(tone3Bmp, tone3);
		Imgproc.cvtColor(tone3, tone3, Imgproc.COLOR_RGB2GRAY);
	}
	public void setTone4(Bitmap tone4Bmp) {
		// Mat 取得・グレースケール化
		tone4 = new Mat();
		Utils.bitmapToMat(tone4Bmp, tone4);
		Imgproc.cvtColor(tone4, tone4, Imgproc.COLOR_RGB2GRAY);
	}
	
	public void setTones(Bitmap tone1Bmp, Bitmap tone2Bmp, Bitmap tone3Bmp, Bitmap tone4Bmp) {
		// Mat 取得・グレースケール化
		tone1 = new Mat();
		Utils.bitmapToMat(tone1Bmp, tone1);
		Imgproc.cvtColor(tone1, tone1, Imgproc.COLOR_RGB2GRAY);
		tone2 = new Mat();
		Utils.bitmapToMat(tone2Bmp, tone2);
		Imgproc.cvtColor(tone2, tone2, Imgproc.COLOR_RGB2GRAY);
		tone3 = new Mat();
		Utils.bitmapToMat(tone3Bmp, tone3);
		Imgproc.cvtColor(tone3, tone3, Imgproc.COLOR_RGB2GRAY);
		tone4 = new Mat();
		Utils.bitmapToMat(tone4Bmp, tone4);
		Imgproc.cvtColor(tone4, tone4, Imgproc.COLOR_RGB2GRAY);
	}
	
	/**
	 * CV_16S is 16-bit signed, so negative gradients survive until the absolute value is taken.
	 * The result is the average of the two magnitudes times 2, saturating at 255: |gx| 200 and
	 * |gy| 100 give 150, then 300, clamped to 255.
	 */
	private static void sovelFilter(Mat inputMat, Mat outputMat) {
		Mat gradX = new Mat();
		Imgproc.Sobel(inputMat, gradX, CvType.CV_16S, 1, 0);
		Core.convertScaleAbs(gradX, gradX);
		Mat gradY = new Mat();
		Imgproc.Sobel(inputMat, gradY, CvType.CV_16S, 0, 1);
		Core.convertScaleAbs(gradY, gradY);
		Core.addWeighted(gradX, 0.5, gradY, 0.5, 0, outputMat);
		Core.multiply(outputMat, new Scalar(2), outputMat);
	}
	
}
