/*
 * Shows the captured photo under a frame overlay so the user can pick a crop rectangle, then
 * stores the cropped bitmap and opens the preview screen. The photo and frame are shared through
 * the ImageDataHolder singleton: onCreate loads the frame image into it, and the first window
 * focus starts a loader that rotates the photo. When that loader finishes, setCapturedImage sizes
 * the ImageView and setTrimView lays a same-sized TrimView over it. Rotation runs through the same
 * loader, from the menu or a double tap. Trimming converts the TrimView rectangle back to bitmap
 * pixels on a background task.
 */
package com.cyvitix.otakucamera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import asia.abeja.view.CustomProgressDialog;

import com.cyvitix.otakucamera.base.OtakuCameraActivity;
import com.cyvitix.otakucamera.loader.AsyncImageProcessLoader;
import com.cyvitix.otakucamera.model.FrameInformation;
import com.cyvitix.otakucamera.utils.ImageDataHolder;
import com.cyvitix.otakucamera.utils.Logger;
import com.cyvitix.otakucamera.utils.Tracking;

public class TrimmingActivity extends OtakuCameraActivity {
	private TrimView mTrimView = null;

	private CustomProgressDialog mProgressDialog = null;

	private ImageView mImageView = null;
	
	/**
	 * Size of the fitted preview in pixels. setCapturedImage writes it; setTrimView and the
	 * TrimView read it so the overlay matches the image exactly.
	 */
	private int mPreviewWidth;
	private int mPreviewHeight;
	private static final int NO_FRAME_WIDTH = 480;
	
	private GestureDetector gestureDetector = null;
	
	/**
	 * Total rotation applied to the original captured photo. It grows by 90 on each rotate, so two
	 * rotations send 180 to the loader.
	 */
	private int mDegrees = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trimming);

		mImageView = (ImageView) findViewById(R.id.image_view);
		mDegrees = 0;
		
		System.gc();
		
		ImageDataHolder holder = ImageDataHolder.getInstance();
		
		try {
			// With no photo in the holder there is nothing to trim, so the activity leaves at
			// once.
			if (null == holder.getCapturedImage()) {
				gotoHomeActivity();
				return;
			}
			
			FrameInformation frame = holder.getFrameInfo();
			Bitmap frameBmp = null;
			// With no frame file, a blank 480x480 ARGB_8888 bitmap is used, so the later code
			// always has a frame image.
			if (frame.getPath() == null) {
				frameBmp = Bitmap.createBitmap(NO_FRAME_WIDTH, NO_FRAME_WIDTH,
						Bitmap.Config.ARGB_8888);
			} else {
				frameBmp = BitmapFactory.decodeFile(frame.getPath());
			}
			// setTrimView reads the frame back from the holder and finishes the activity if it is
			// null, so this must be set first.
			holder.setFrameImage(frameBmp);

			// This dialog is used only by the trim task in onClickTrim; the rotation loader shows
			// its own dialog.
			mProgressDialog = new CustomProgressDialog(this);
			mProgressDialog.setCancelable(false);
		} catch (Throwable e) {
			Logger.error(e.getMessage(), e);
			// no frame to trim with: back home, as without a photo
			gotoHomeActivity();
		}			
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.trimming, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		removeTrimView();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_item_rotate_right:
			Tracking.menu("rotate_right");
			rotateImageAsync(90);
			return true;
		// Home is tracked and then falls through to the default handling.
		case android.R.id.home:
			Tracking.menu("home");
		default:
			return super.onOptionsItemSelected(item);
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		ImageDataHolder holder = ImageDataHolder.getInstance();
		if (null == holder.getCapturedImage()) {
			gotoHomeActivity();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// An empty ImageView means the photo has not been shown yet, so the first rotation of 0
		// degrees loads it. Later focus changes find a drawable and do nothing.
		BitmapDrawable d = (BitmapDrawable)mImageView.getDrawable();
		if (null == d) {
			rotateImageAsync(0);
		}
	}
	
	/**
	 * Detaches the overlay and clears the ImageView on destroy; any error is only logged so
	 * teardown continues.
	 */
	private void removeTrimView() {
		try {
			FrameLayout cropFrameLayout = (FrameLayout)findViewById(R.id.cropFrameLayout);
			cropFrameLayout.removeView(mTrimView);
			mImageView.setImageDrawable(null);
		} catch (Throwable e) {
			Logger.error(e.getMessage(), e);
		}
	}

	/**
	 * Loader callbacks for the rotation job. They keep their own dialog, which opens when a loader
	 * is created and closes when its result is shown.
	 */
	private LoaderManager.LoaderCallbacks<Bitmap> mRotated = new LoaderManager.LoaderCallbacks<Bitmap>() {
		private CustomProgressDialog mDialog = null;
		@Override
		public Loader<Bitmap> onCreateLoader(int id, Bundle args) {
			AsyncImageProcessLoader loader = null;
			// Only id 10002 builds a loader; any other id returns null.
			switch (id) {
			case 10002:
				showProgress();
				Bitmap bitmap = args.getParcelable("bitmap");
				loader = new AsyncImageProcessLoader(TrimmingActivity.this, bitmap,
						args.getInt("degrees"), args.getBoolean("is_color"));
				break;
			}
			return loader;
		}

		@Override
		public void onLoadFinished(Loader<Bitmap> loader, Bitmap data) {
			// A result that arrives while the activity is finishing is ignored, so no views are
			// touched after leaving.
			if (!isFinishing()) {
				TrimmingActivity.this.setCapturedImage(data);
				setTrimView(true);
				dismissProgress();
			}
		}

		@Override
		public void onLoaderReset(Loader<Bitmap> loader) {
		}
		
		private void showProgress() {
			// The null check stops a second dialog from opening when a rotation restarts before
			// the first one finishes.
			if (null == mDialog) {
				mDialog = new CustomProgressDialog(TrimmingActivity.this);
				mDialog.setCancelable(false);
				mDialog.show();
			}
		}
		
		private void dismissProgress() {
			if (null != mDialog) {
				mDialog.dismiss();
				mDialog = null;
			}
		}
	};
	
	/**
	 * The delta is added to the running total, and the total is applied to the holder's unrotated
	 * photo. The holder's photo is never replaced here, so angles don't build on top of each
	 * other.
	 */
	private void rotateImageAsync(int degrees) {
		mDegrees += degrees;
		
		ImageDataHolder holder = ImageDataHolder.getInstance();
		FrameInformation frameInfo = holder.getFrameInfo();
		Bitmap bitmap = holder.getCapturedImage();
		
		Bundle args = new Bundle();
		// The loader gets a mutable copy, so the holder's original survives for later rotations
		// even though setCapturedImage recycles the bitmap it displayed.
		args.putParcelable("bitmap", bitmap.copy(bitmap.getConfig(), true));
		args.putInt("degrees", mDegrees);
		args.putBoolean("is_color", frameInfo.isColor());
		
		// restartLoader drops any rotation still running under the same id, so a quick second tap
		// takes over from the first.
		getSupportLoaderManager().restartLoader(10002, args, mRotated);
	}
	
	/**
	 * Shows a rotated photo fitted inside cropFrameLayout and records the fitted size in
	 * mPreviewWidth and mPreviewHeight. A null result sends the user home.
	 */
	private void setCapturedImage(Bitmap b) {
		if (null == b) {
			gotoHomeActivity();
			return;
		}
		
		Bitmap old = null;
		ImageView imageView = (ImageView) findViewById(R.id.image_view);
		BitmapDrawable drawable = (BitmapDrawable)imageView.getDrawable();
		if (null != drawable) {
			old = drawable.getBitmap();
		}
		
		// 表示サイズを画像に合わせ変更
		View v = findViewById(R.id.cropFrameLayout);
		int imgWidth = b.getWidth();
		int viewWidth = v.getWidth();
		int imgHeight = b.getHeight();
		int viewHeight = v.getHeight();
		// A landscape photo fills the width: a 1600x1200 image in a 720x1000 view gives a rate of
		// 0.45 and a 720x540 preview.
		if (imgWidth > imgHeight) {
			float scaledRate = (float) viewWidth / (float) imgWidth;
			mPreviewWidth = viewWidth;
			mPreviewHeight = (int) (imgHeight * scaledRate);
		} else {
			// 横向き以外は画像をView範囲に収まるようにScaleAspectFitで表示
			float w = (float) viewWidth / (float) imgWidth;
			float h = (float) viewHeight / (float) imgHeight;
			float ratio = Math.min(w, h);
			mPreviewWidth = (int) (imgWidth * ratio);
			mPreviewHeight = (int) (imgHeight * ratio);
		}
		
		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(mPreviewWidth, mPreviewHeight, Gravity.CENTER);
		imageView.setLayoutParams(frameParams);
		
		// The drawable is cleared before the new bitmap is set and the old one is recycled only
		// afterwards, so a recycled bitmap is never drawn.
		imageView.setImageDrawable(null);
		imageView.setImageBitmap(b);
		
		if (null != old) {
			old.recycle();
		}
	}
	
	/**
	 * Attaches the TrimView over the image at the current preview size. On the first call it
	 * creates the view and its gestures; on later calls it reuses it with the frame image from the
	 * holder.
	 */
	private void setTrimView(boolean isRefresh) {
		Bitmap frameImage = ImageDataHolder.getInstance().getFrameImage();
		if (null == frameImage) {
			finish();
			return;
		}

		if (null == mTrimView) {
			mTrimView = new TrimView(this, frameImage);
			mTrimView.sizeSet(mPreviewWidth, mPreviewHeight);
			gestureDetector = new GestureDetector(mTrimView.getContext(), new GestureDetector.SimpleOnGestureListener(){
				@Override
				public boolean onDoubleTap(MotionEvent e) {
					// A double tap rotates like the menu item, adding 90 degrees.
					rotateImageAsync(90);
					return super.onDoubleTap(e);
				}
			});
			
			mTrimView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					gestureDetector.onTouchEvent(event);
					// Returning false leaves the event to TrimView's own touch handling, so
					// dragging the crop area still works alongside the double-tap detector.
					return false;
				}
			});
		} else {
			// The view is removed before it is added again below, because a view that already has
			// a parent cannot be added a second time.
			FrameLayout cropFrameLayout = (FrameLayout)findViewById(R.id.cropFrameLayout);
			cropFrameLayout.removeView(mTrimView);
			mTrimView.setFrame(frameImage);
		}

		if (isRefresh) {
			mTrimView.sizeSet(mPreviewWidth, mPreviewHeight);
		}

		FrameLayout cropFrameLayout = (FrameLayout)findViewById(R.id.cropFrameLayout);
		cropFrameLayout.addView(mTrimView);
		
		FrameLayout.LayoutParams trimParams = new FrameLayout.LayoutParams(mPreviewWidth, mPreviewHeight, Gravity.CENTER);
		mTrimView.setLayoutParams(trimParams);
	}

	/**
	 * Maps the TrimView rectangle from screen pixels to bitmap pixels and stores the cropped
	 * bitmap in the holder. Returns true only when a crop was stored; any throwable is logged and
	 * gives false.
	 */
	private boolean cropImageFromTrimView() {
		try {
			System.gc();
			if (null != mTrimView) {
				ImageView imageView = (ImageView) findViewById(R.id.image_view);
				BitmapDrawable bd = (BitmapDrawable)imageView.getDrawable();
				
				Bitmap bitmap = bd.getBitmap();
				if (null != bitmap) {
					int originalSizeWidth = bitmap.getWidth();
					int originalSizeHeight = bitmap.getHeight();

					int viewWidth = imageView.getWidth();
					int viewHeight = imageView.getHeight();

					float w = (float) viewWidth / (float) originalSizeWidth;
					float h = (float) viewHeight / (float) originalSizeHeight;
					// This is the same fit ratio setCapturedImage used, found from the ImageView's
					// laid-out size, so dividing by it undoes the on-screen scaling.
					float ratio = Math.min(w, h);

					TrimView.TrimData data = mTrimView.getTrimData();
					// Example: with a ratio of 0.6, an overlay rectangle at x 60 with width 300
					// maps to bitmap x 100 and width 500.
					int x = (int) (data.axisX / ratio);
					int y = (int) (data.axisY / ratio);
					int width = (int) (data.width / ratio);
					int height = (int) (data.height / ratio);
					// The clamps keep the rectangle inside the bitmap. A negative origin becomes
					// 0, and a width or height that would pass the edge is cut back to reach it
					// exactly.
					if (x <= 0)
						x = 0;
					if (y <= 0)
						y = 0;
					if ((width + x) >= originalSizeWidth)
						width = originalSizeWidth - x;
					if ((height + y) >= originalSizeHeight)
						height = originalSizeHeight - y;

					Bitmap resultBitmap = Bitmap.createBitmap(bitmap, x, y,
							width, height, null, true);
					ImageDataHolder.getInstance().setCroppedImage(resultBitmap);
					return true;
				}
			}
		} catch (Throwable e) {
			Logger.error(e.getMessage(), e);
		}
		return false;
	}

	public void onClickTrim(View v) {
		Tracking.button("trim");
		// The progress dialog opens in onPreExecute and closes whether the task finishes or is
		// cancelled. Only a successful crop moves on to PreviewActivity.
		AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				return cropImageFromTrimView();
			}

			protected void onCancelled() {
				super.onCancelled();
				try {
					mProgressDialog.dismiss();
				} catch (Throwable e) {
					Logger.error(e.getMessage(), e);
				}
			}

			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				try {
					mProgressDialog.dismiss();
				} catch (Throwable e) {
					Logger.error(e.getMessage(), e);
				}
				
				// a failed crop stored no image to preview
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

		task.execute((Void) null);
	}

}
