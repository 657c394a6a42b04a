/*
 * Shows the captured image held by the ImageDataHolder singleton, scaled to fit the screen, with a
 * TrimView overlay that carries the frame image. The user can rotate the image from the menu or
 * with a double tap. The trim button crops the part of the image under the overlay and opens
 * PreviewActivity. The captured, frame and cropped bitmaps all pass between steps and activities
 * through ImageDataHolder. setCapturedImage must run before setTrimView, because it computes
 * mPreviewWidth and mPreviewHeight, which size both the image view and the overlay.
 */
package com.cyvitix.otakucameralibrary;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import asia.abeja.view.CustomProgressDialog;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.cyvitix.otakucameralibrary.base.BaseFrameActivity;
import com.cyvitix.otakucamera.model.FrameInformation;
import com.cyvitix.otakucameralibrary.utils.ImageDataHolder;
import com.cyvitix.otakucamera.utils.Logger;
import com.cyvitix.otakucamera.App;
import com.cyvitix.otakucamera.PreviewActivity;

import java.lang.ref.WeakReference;

public class TrimmingActivity extends BaseFrameActivity {

	/**
	 * Side length in pixels of the square, fully transparent ARGB_8888 bitmap that stands in for
	 * the frame when the frame info has no path.
	 */
	private static final int NO_FRAME_WIDTH = 480; 
	
	private final int MENU_HOME = 1;
	
	private final int MENU_ROTATE_LEFT = 2;
	private final int MENU_ROTATE_RIGHT = 3;
	
	private TrimView mTrimView = null;
	private CustomProgressDialog mProgressDialog = null;
	
	/**
	 * Laid-out size of the image view and the trim view; written by setCapturedImage and read by
	 * setTrimView.
	 */
	private int mPreviewWidth;
	private int mPreviewHeight;
	
	private GestureDetector gestureDetector = null;
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Logger.start();
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Logger.start();
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		Logger.start();
		
		// Both items always show as action icons; the ids they carry are the ones handled in
		// onOptionsItemSelected.
		menu.add(0, MENU_ROTATE_RIGHT, 0, "R")
        .setIcon(R.drawable.images_rotate_right)
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		
        menu.add(0, MENU_HOME, 0, "Home")
        .setIcon(R.drawable.icon_home)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        
        
        return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		
		Logger.start();
		
		switch (item.getItemId()) {
		// Reached through the up button enabled in onCreate; it returns to frame selection and
		// closes this screen.
		case android.R.id.home:
			super.showFrameSelectActivity();
			finish();
			break;
		case MENU_HOME:
			super.gotoHomeActivity();
			break;
		case MENU_ROTATE_RIGHT:
			rotateImageRight();
			break;
		case MENU_ROTATE_LEFT:
			rotateImageLeft();
			break;
		
		}
		
		return true;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.start();

		try {
			setTheme(App.APP_THEME);
			super.onCreate(savedInstanceState);
			
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
						
			System.gc();
			
			setContentView(R.layout.activity_trimming);

			// With no captured image there is nothing to trim, so the user is sent home.
			if(ImageDataHolder.getInstance().getCapturedImage() == null) {
				Logger.debug("onCreate ImageDataHolder.getInstance().getCapturedImage() is null");
				super.gotoHomeActivity();
				finish();
			}
			
			FrameInformation fi = ImageDataHolder.getInstance().getFrameInfo();
			Bitmap frameImage = null;

			// Without a frame file, use an empty transparent frame
			if (fi.getPath() == null) {
				frameImage = Bitmap.createBitmap(NO_FRAME_WIDTH, NO_FRAME_WIDTH, Bitmap.Config.ARGB_8888);
			} else {
				frameImage = BitmapFactory.decodeFile(fi.getPath());
			}
			
			// setTrimView reads this bitmap and finishes the activity when it is null, for example
			// when BitmapFactory.decodeFile could not decode the file.
			ImageDataHolder.getInstance().setFrameImage(frameImage);

			initButtonComponents();

			mProgressDialog = new CustomProgressDialog(this);
			mProgressDialog.setCancelable(false);
			
		} catch(Throwable e) {
			// Any Throwable, OutOfMemoryError included, is logged and not rethrown.
			Logger.err(e);
		}
		
	}
	
	@Override
	protected void onDestroy() {
		Logger.start();
		super.onDestroy();
		
		// Detaches the overlay and clears the image view's drawable so the view no longer
		// references the shown bitmap.
		removeTrimView();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Logger.start();
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Logger.start();
		super.onWindowFocusChanged(hasFocus);
		
		// Runs on every focus change. setTrimView(false) reuses an existing trim view without
		// calling sizeSet, so its size stays as it was.
		setCapturedImage();
		setTrimView(false);
	}
	
	@Override
	public void onStart() {
		Logger.start();
	    super.onStart();
	    EasyTracker.getInstance().activityStart(this); 
	}
	
	@Override
	public void onStop() {
		Logger.start();
	    super.onStop();
	    EasyTracker.getInstance().activityStop(this);
	}
	
	@Override
	protected void onResume() {
		Logger.start();
		super.onResume();
		
		Bitmap cImg = ImageDataHolder.getInstance().getCapturedImage();
		if(cImg == null) {
			super.gotoHomeActivity();
		}
	}
	
	private void initButtonComponents() {
		Logger.start();

		Button trimButton = (Button)findViewById(R.id.trimingButton);
		
		trimButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				

				EasyTracker.getTracker().trackEvent("ui_action", "button_press", "trim", null);
		        
		        // Cropping runs off the UI thread behind the non-cancelable progress dialog; the
		        // result is true only when a cropped bitmap was stored.
		        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
					@Override
					protected Boolean doInBackground(Void... params) {
						return cropImageFromTrimView();
					}
					
					@Override
					protected void onCancelled() {
						super.onCancelled();

						try {
							mProgressDialog.dismiss();
						} catch (Throwable e) {
							Logger.err(e);
						}
					}

					@Override
					protected void onPostExecute(Boolean result) {
						super.onPostExecute(result);
						
						try {
							mProgressDialog.dismiss();
						} catch (Throwable e) {
							Logger.err(e);
						}

				        // The cropped image reaches PreviewActivity through ImageDataHolder, not
				        // through the intent. A failed crop stored none, so the preview is not opened.
				        if (result) {
				            Intent intent = new Intent(TrimmingActivity.this, PreviewActivity.class);
				            startActivity(intent);
				        }
					}
					
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						
						mProgressDialog.show();
					}
				};
				
				task.execute(new Void[]{null});
			}
		});
	}
	
	/**
	 * Turns the captured image a quarter turn counterclockwise (270 degrees clockwise), so a
	 * 640x480 image becomes 480x640. It then lays out again with isRefresh true so the overlay is
	 * resized to the new preview size.
	 */
	private void rotateImageLeft() {
		Logger.start();
		
		Bitmap bmpOrig = ImageDataHolder.getInstance().getCapturedImage();
		
		Matrix mat = new Matrix();
		mat.postRotate(270);
		
		Bitmap rotatedImage = Bitmap.createBitmap(bmpOrig,  0, 0,  bmpOrig.getWidth(),  bmpOrig.getHeight(),  mat,  true);
		
		ImageDataHolder.getInstance().setCapturedImage(rotatedImage);
		
		setCapturedImage();
		
		setTrimView(true);
	}

	/**
	 * Same as rotateImageLeft but a quarter turn clockwise.
	 */
	private void rotateImageRight() {
		Logger.start();
		
		Bitmap bmpOrig = ImageDataHolder.getInstance().getCapturedImage();
		
		Matrix mat = new Matrix();
		mat.postRotate(90);
		
		Bitmap rotatedImage = Bitmap.createBitmap(bmpOrig,  0, 0,  bmpOrig.getWidth(),  bmpOrig.getHeight(),  mat,  true);
		
		ImageDataHolder.getInstance().setCapturedImage(rotatedImage);
		
		setCapturedImage();
		
		setTrimView(true);
	}
	
	/**
	 * Converts the overlay's trim rectangle from view pixels to image pixels and stores the crop
	 * in ImageDataHolder. Returns false when there is no trim view or when any step throws.
	 */
	private boolean cropImageFromTrimView() {
		Logger.start();
		
		try {
			
			System.gc();
			
			if (mTrimView != null) {
				
				ImageView imageView = (ImageView)findViewById(R.id.imageView);
				BitmapDrawable bd = (BitmapDrawable)imageView.getDrawable();
				
				// Prefers the bitmap currently shown; the holder's captured image is the fallback.
				Bitmap capturedImage = bd.getBitmap();

				if (capturedImage == null) {
					capturedImage = ImageDataHolder.getInstance().getCapturedImage();
				}
				
				final int originalWidth = capturedImage.getWidth();
				final int originalHeight = capturedImage.getHeight();
	
				final int imageWidth = imageView.getWidth();
				final int imageHeight = imageView.getHeight();
				
				float scaleW = (float)imageWidth / originalWidth;
				float scaleH = (float)imageHeight / originalHeight;

				// The image view keeps the image's aspect ratio, so both ratios are close and the
				// smaller one is used. Example: a 1600x1200 image shown at 800x600 gives scale
				// 0.5, and a trim rectangle at (100,50) of 400x300 maps to (200,100) of 800x600.
				float scale = Math.min(scaleW, scaleH);
								
				// Map the trim rectangle from view coordinates back to the original image
				TrimView.TrimData td = mTrimView.getTrimData();
				
				int axisX = (int)((float)td.axisX / scale); 
				int axisY = (int)((float)td.axisY / scale);
				int width = (int)((float)td.width / scale);
				int height = (int)((float)td.height / scale);


				// Bitmap.createBitmap rejects a rectangle outside the source, so the origin is
				// clamped to 0 and the size is trimmed to the image edge. Example: axisX 1300 with
				// width 400 on a 1600-wide image gives width 300.
				if (axisX <= 0) {
					axisX = 0;
				}
				if (axisY <= 0) {
					axisY = 0;
				}
				
				if ((width + axisX) >= originalWidth) {
					width = originalWidth - axisX;
				}
				
				if ((height + axisY) >= originalHeight) {
					height = originalHeight - axisY;
				}
				
				// A null matrix copies the pixels unscaled; PreviewActivity reads the result from
				// the holder.
				ImageDataHolder.getInstance().setCroppedImage(Bitmap.createBitmap(capturedImage,
				        axisX, axisY, width, height, null, true));
				return true;
			}
		} catch (Throwable e) {
			Logger.err(e);
		}
		return false;
	}
	
	/**
	 * Sizes the image view from the screen metrics and shows the captured image, or sends the user
	 * home when there is none.
	 */
	private void setCapturedImage() {
		Logger.start();
		
		ImageView imageView = (ImageView)findViewById(R.id.imageView);
		Bitmap capturedImage = ImageDataHolder.getInstance().getCapturedImage();
		
		if (capturedImage == null) {
			Logger.debug("setCapturedImage ImageDataHolder.getInstance().getCapturedImage() is null");
			super.gotoHomeActivity();
			finish();
			
		} else {
			DisplayMetrics metrics = getResources().getDisplayMetrics();
	
			int originalWidth = capturedImage.getWidth();
			int frameMaxWidth = metrics.widthPixels;
			int originalHeight = capturedImage.getHeight();
			int frameMaxHeight = metrics.heightPixels;
			
			// A landscape image fills the screen width. Example: 1600x1200 on a 720x1280 screen
			// gives scale 0.45 and a 720x540 preview.
			if (originalWidth > originalHeight) {
				float scaleW = (float)frameMaxWidth / originalWidth;
				
				mPreviewWidth = frameMaxWidth;
				mPreviewHeight = (int)((float)originalHeight * scaleW);
				
			} else {
		        // A portrait or square image fits inside 80% of the screen in both directions.
		        // Example: 1200x1600 on 720x1280 gives a 576x1024 box, scales 0.48 and 0.64, so
		        // 0.48 and a 576x768 preview.
		        float frameSrcWidthF = ((float)frameMaxWidth * 0.8f);
		        float frameSrcHeightF = ((float)frameMaxHeight * 0.8f);
		        
		        float scaleW = frameSrcWidthF / originalWidth;
				float scaleH = frameSrcHeightF / originalHeight;
	
				float scale = Math.min(scaleW, scaleH);
				
				mPreviewWidth = (int)((float)originalWidth * scale);
				mPreviewHeight = (int)((float)originalHeight * scale);
			}
	        
			imageView.setLayoutParams(new FrameLayout.LayoutParams(mPreviewWidth, mPreviewHeight, Gravity.CENTER));
			imageView.setImageBitmap(capturedImage);
		}
	}
	
	/**
	 * The first call creates the overlay and wires double tap to rotation. Later calls detach the
	 * overlay and give it the current frame, so it is never added to the layout twice.
	 */
	private void setTrimView(boolean isRefresh) {
		Logger.start();
		
		Bitmap frame = ImageDataHolder.getInstance().getFrameImage();
		if(frame == null) {
			finish();
		}else {
			
			if (mTrimView == null) {
				mTrimView = new TrimView(TrimmingActivity.this, frame);
				mTrimView.sizeSet(mPreviewWidth, mPreviewHeight);
				
				// Double tap on the trim view rotates the image
				gestureDetector = new GestureDetector(mTrimView.getContext(), new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDoubleTap(MotionEvent e) {
						rotateImageAsync();
						return super.onDoubleTap(e);
					}
				});
				
				// Returning false lets the trim view still handle each touch itself after the
				// gesture detector has seen it.
				mTrimView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						gestureDetector.onTouchEvent(event);
						return false;
					}
				});
			} else {
				((FrameLayout)findViewById(R.id.cropFrameLayout)).removeView(mTrimView);
				mTrimView.setFrame(frame);
			}
			
			// Needed after rotation, since the preview size changed; a newly created view was
			// already sized above.
			if (isRefresh) {
				mTrimView.sizeSet(mPreviewWidth, mPreviewHeight);
			}
			
			((FrameLayout)findViewById(R.id.cropFrameLayout)).addView(mTrimView);
			// The layout params use the same centered preview size as the image view, so both line
			// up.
			mTrimView.setLayoutParams(new FrameLayout.LayoutParams(mPreviewWidth, mPreviewHeight, Gravity.CENTER));
		}
	}
	
	/**
	 * Used by the double tap: turns the image a quarter turn clockwise away from the UI thread.
	 */
	private void rotateImageAsync() {
		Logger.start();
		
		RotateImageAsyncTask task = new RotateImageAsyncTask(TrimmingActivity.this);
		task.execute(new Void[]{null});
	}
	
	private void removeTrimView () {
		Logger.start();
		
		try {
			((FrameLayout)findViewById(R.id.cropFrameLayout)).removeView(mTrimView);
			((ImageView)findViewById(R.id.imageView)).setImageDrawable(null);
		} catch (Throwable e) {
			Logger.err(e);
		}
	}
	
	/**
	 * Rotates the shown bitmap 90 degrees clockwise in the background, then installs it on the UI
	 * thread. The activity is held weakly and used only to build the progress dialog.
	 */
	private class RotateImageAsyncTask extends AsyncTask<Void, Void, Bitmap> {
		private WeakReference<Activity> mWeakActivity;
		private CustomProgressDialog dialog = null;
		private Bitmap mOrig = null;
		
		public RotateImageAsyncTask(Activity activity) {
			Logger.start();
			mWeakActivity = new WeakReference<Activity>(activity);
		}
		
		@Override
		protected Bitmap doInBackground(Void... params) {
			Logger.start();
			
			ImageView imageView = (ImageView)findViewById(R.id.imageView);
			BitmapDrawable bd = (BitmapDrawable)imageView.getDrawable();
			
			Bitmap bmpOrig = bd.getBitmap();
			
			if (bmpOrig == null) {
				bmpOrig = ImageDataHolder.getInstance().getCapturedImage();
			}
			
			Matrix mat = new Matrix();
			mat.postRotate(90);
			
			Bitmap rotatedImage = Bitmap.createBitmap(bmpOrig,  0, 0,  bmpOrig.getWidth(),  bmpOrig.getHeight(),  mat,  true);
			
			// The shown bitmap is still drawn and read, so it is replaced and recycled in
			// onPostExecute on the UI thread.
			mOrig = bmpOrig;
			return rotatedImage;
		}
		
		@Override
		protected void onCancelled() {
			Logger.start();
			super.onCancelled();
			
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap rotatedImage) {
			Logger.start();
			super.onPostExecute(rotatedImage);
			
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			
			// Replaces the holder's image before setCapturedImage reads it back, so the preview
			// size is computed for the rotated dimensions.
			ImageDataHolder.getInstance().setCapturedImage(rotatedImage);
			
			setCapturedImage();
			
			setTrimView(true);
			
			// Recycled only after the image view has been given the rotated bitmap, so the old one
			// is no longer drawn.
			if (mOrig != null) {
				mOrig.recycle();
				mOrig = null;
			}
		}

		@Override
		protected void onPreExecute() {
			Logger.start();
			super.onPreExecute();
			
			// If the activity has already been collected, no dialog is shown, and dialog stays
			// null, so the dismiss steps are skipped.
			Activity activity = mWeakActivity.get();
			if (activity != null) {
				dialog = new CustomProgressDialog(activity);
				dialog.setCancelable(false);
				dialog.show();
			}
			
		}
		
	}
	
}
