/*
 * Process-wide singleton that holds the captured, cropped, frame and processed bitmaps of one
 * capture, plus the selected FrameInformation. createInstance must run first, because getInstance
 * returns null until it does. Each setter recycles the bitmap held before it and stores the result
 * of Bitmap.createBitmap(bmp). free recycles all four bitmaps.
 */
package com.cyvitix.otakucameralibrary.utils;

import android.graphics.Bitmap;

import com.cyvitix.otakucamera.App;
import com.cyvitix.otakucamera.model.FrameInformation;

public class ImageDataHolder {
	private static ImageDataHolder instance = null;
	private Bitmap capturedImage = null;
	private Bitmap croppedImage = null;
	private Bitmap frameImage = null;
	private Bitmap processedImage = null;
	private FrameInformation frameInfo = null;
	private App mApp = null;

	private ImageDataHolder(App targetApp) {
		mApp = targetApp;
	}
	
	/**
	 * Only the App passed on the first call is kept, and later calls ignore their argument. The
	 * check and the assignment are inside the class lock, so concurrent first calls create a
	 * single instance.
	 */
	public static ImageDataHolder createInstance(App targetApp) {
		synchronized (ImageDataHolder.class) {
			if(instance == null) {
				instance = new ImageDataHolder(targetApp);
			}
		}
		return instance;
	}
	
	public static ImageDataHolder getInstance() {
		return instance;
	}
	
	/**
	 * Delegates to the App cache flush and then requests garbage collection. It does not touch the
	 * four bitmap fields, which only free releases.
	 */
	public void flushImages() {
		mApp.flushCache();
		System.gc();
	}
	
	public void free() {
		if (capturedImage != null) {
			capturedImage.recycle();
		}
		if (croppedImage != null) {
			croppedImage.recycle();
		}
		if (frameImage != null) {
			frameImage.recycle();
		}
		if (processedImage != null) {
			processedImage.recycle();
		}
		
		// Setting the fields to null after recycling makes the getters return null instead of a
		// recycled bitmap that can no longer be drawn.
		capturedImage = null;
		croppedImage = null;
		frameImage = null;
		processedImage = null;
	}
	
	public Bitmap getCapturedImage() {
		return capturedImage;
	}
	public void setCapturedImage(Bitmap bmp) {
		if (capturedImage != null) {
			capturedImage.recycle();
		}
		capturedImage = Bitmap.createBitmap(bmp);
	}
	public Bitmap getCroppedImage() {
		return croppedImage;
	}
	public void setCroppedImage(Bitmap bmp) {
		if (croppedImage != null) {
			croppedImage.recycle();
		}
		croppedImage = Bitmap.createBitmap(bmp);
	}
	public Bitmap getFrameImage() {
		return frameImage;
	}
	public void setFrameImage(Bitmap bmp) {
		if (frameImage != null) {
			frameImage.recycle();
		}
		frameImage = Bitmap.createBitmap(bmp);
	}
	public Bitmap getProcessedImage() {
		return processedImage;
	}
	public void setProcessedImage(Bitmap bmp) {
		if (processedImage != null) {
			processedImage.recycle();
		}
		processedImage = Bitmap.createBitmap(bmp);
	}
	public FrameInformation getFrameInfo() {
		return frameInfo;
	}
	public void setFrameInfo(FrameInformation frameInfo) {
		this.frameInfo = frameInfo;
	}
	
}
