/*
 * Shows the captured image scaled into a layout area, lays a trim view holding a frame image over
 * it, and stores the chosen region as a cropped bitmap before opening the preview screen. Images
 * are shared through the ImageDataHolder singleton. onCreate stores the frame image.
 * setCapturedImage sizes the image view and writes mPreviewWidth and mPreviewHeight. setTrimView
 * reads those two fields to size the trim view, so the image must always be set first. Rotation
 * and cropping each run in an AsyncTask; a rotation replaces the captured image in the holder and
 * rebuilds both views.
 */
package com.cyvitix.otakucamera.kyary;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import asia.abeja.view.CustomProgressDialog;

import com.cyvitix.otakucamera.PreviewActivity;
import com.cyvitix.otakucamera.R;
import com.cyvitix.otakucamera.TrimView;
import com.cyvitix.otakucamera.model.FrameInformation;
import com.cyvitix.otakucamera.utils.ImageDataHolder;
import com.cyvitix.otakucamera.utils.Logger;

/**
 * トリミングアクティビティ
 */
public class TrimmingActivity extends KyaryActivity {
	/** フレーム画像の指定がない場合の暫定フレームサイズ */
	private static final int NO_FRAME_WIDTH = 480;

	/** トリミングViewインスタンス */
	private TrimView mTrimView = null;
	/** プレビューの幅 */
	private int mPreviewWidth;
	/** プレビューの高さ */
	private int mPreviewHeight;
	/** プログレスバー */
	private CustomProgressDialog mProgressDialog = null;
	/** ダブルクリックイベント取得用 */
	private GestureDetector gestureDetector = null;

	/**
	 * Wires the trim button. When a captured image exists, it also makes the non-cancelable
	 * progress dialog used by the trim task and stores the frame image in the holder. With no
	 * frame path, a blank 480 by 480 ARGB bitmap is stored instead, so setTrimView still finds a
	 * frame. Any throwable here is only logged, and the activity stays open.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kyary_trimming);
		System.gc();

		initButtonComponents();

		final ImageDataHolder dataHolder = ImageDataHolder.getInstance();

		try {
			if (dataHolder.getCapturedImage() == null) {
				// キャプチャした画像が何らかの理由でnullの場合はホームへ飛ぶ
				Logger.debug("capruted image is null");
				gotoHome();
			} else {
				mProgressDialog = new CustomProgressDialog(this);
				mProgressDialog.setCancelable(false);
				// フレーム情報取得
				final FrameInformation fi = dataHolder.getFrameInfo();
				// フレーム画像セット
				dataHolder.setFrameImage(
						// フレーム画像の指定がない場合
						(fi.getPath() == null)
						// 暫定フレームを作成
						? Bitmap.createBitmap(NO_FRAME_WIDTH, NO_FRAME_WIDTH, Bitmap.Config.ARGB_8888)
						// フレーム画像をセット
						: BitmapFactory.decodeFile(fi.getPath()));
			}
		} catch (final Throwable le) {
			Logger.err(le);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Detaches the trim view from the frame layout and clears the image view's drawable; a
		// failure is only logged.
		removeTrimView();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.trimming, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Rotate consumes the event here. The home item is only tracked, then falls out of the
		// switch and goes to the superclass like any other item.
		switch (item.getItemId()) {
			case R.id.menu_item_rotate_right: {
				trackMenu("rotate");
				// 画像を時計回りに回転
				rotateImageAsync();
				return true;
			}

			case android.R.id.home: {
				trackMenu("home");
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// キャプチャした画像が何らかの理由でnullの場合はホームへ飛ぶ
		final Bitmap bitmap = ImageDataHolder.getInstance().getCapturedImage();
		if (bitmap == null) {
			gotoHome();
		}
	}

	/**
	 * Runs each time focus is gained or lost. The image is set first because setCapturedImage
	 * measures the laid-out frame layout to compute the preview size that setTrimView uses. A view
	 * reports zero size before layout. On later calls the existing trim view is detached and added
	 * again rather than recreated.
	 */
	@Override
	public void onWindowFocusChanged(final boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// 画像とフレームをセット
		setCapturedImage();
		setTrimView(false);
	}

	@Override
	public boolean onSupportNavigateUp() {
		trackMenu("back");
		return super.onSupportNavigateUp();
	}

	/**
	 * ボタンのレイアウト決定及びイベント実装
	 */
	private void initButtonComponents() {
		// トリミングボタン
		final Button trimingButton = (Button) findViewById(R.id.trimingButton);
		// Each tap runs a new task; the shared progress dialog is shown before the crop and
		// dismissed when the task completes or is cancelled.
		trimingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				trackButton("trim");

				// The crop reads the ImageView and TrimView on a worker thread. PreviewActivity
				// starts after that finishes, and only when the crop stored an image.
				final AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
					@Override
					protected Boolean doInBackground(final Void... params) {
						return cropImageFromTrimView();
					}

					@Override
					protected void onCancelled() {
						super.onCancelled();
						try {
							mProgressDialog.dismiss();
						} catch (final Throwable t) {
							Logger.err(t);
						}
					}

					@Override
					protected void onPostExecute(final Boolean result) {
						super.onPostExecute(result);
						try {
							mProgressDialog.dismiss();
						} catch (final Throwable t) {
							Logger.err(t);
						}
						if (result) {
							final Intent i = new Intent(TrimmingActivity.this, PreviewActivity.class);
							startActivity(i);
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
		});
	}

	/**
	 * トリムViewをはずす
	 */
	private void removeTrimView() {
		try {
			final FrameLayout frame = (FrameLayout) findViewById(R.id.cropFrameLayout);
			frame.removeView(mTrimView);
			final ImageView iv = (ImageView) findViewById(R.id.image_view);
			iv.setImageDrawable(null);

		} catch (final Throwable t) {
			Logger.err(t);
		}
	}

	/**
	 * 画像を時計回りに回転（非同期）
	 */
	private void rotateImageAsync() {
		// A new task instance is made for each call, because an AsyncTask can be executed only
		// once.
		new RotateImageAsyncTask().execute((Void) null);
	}

	/**
	 * 画像をセットする
	 */
	private void setCapturedImage() {
		// キャプチャ画像を取得
		final ImageDataHolder dataHolder = ImageDataHolder.getInstance();
		final Bitmap bitmap = dataHolder.getCapturedImage();

		if (bitmap == null) {
			// キャプチャ画像が取得できない場合はホームにもどる
			Logger.debug("captured image is null");
			gotoHome();
		} else {
			// カメラプレビューのViewを取得
			final View cameraView = findViewById(R.id.cropFrameLayout);

			final int bitmapWidth = bitmap.getWidth();
			final int layoutWidth = cameraView.getWidth();
			final int bitmapHeight = bitmap.getHeight();
			final int layoutHeight = cameraView.getHeight();

			// 写真が横向き
			if (bitmapWidth > bitmapHeight) {
				final float rate = (float) layoutWidth / (float) bitmapWidth;
				mPreviewWidth = layoutWidth;
				mPreviewHeight = (int) (bitmapHeight * rate);
			} else {
				final float widthRate = (float) layoutWidth / (float) bitmapWidth;
				final float heightRate = (float) layoutHeight / (float) bitmapHeight;
				final float rate = Math.min(widthRate, heightRate);
				mPreviewWidth = (int) (bitmapWidth * rate);
				mPreviewHeight = (int) (bitmapHeight * rate);
			}

			// Viewにセット
			final ImageView iv = (ImageView) findViewById(R.id.image_view);
			// Centered at the computed size, so the trim view, which gets the same size and
			// gravity, lines up with the image.
			iv.setLayoutParams(new FrameLayout.LayoutParams(mPreviewWidth, mPreviewHeight, Gravity.CENTER));
			iv.setImageBitmap(bitmap);
		}
	}

	/**
	 * トリムViewをセット
	 * @param isRefresh サイズのリフレッシュを行うかどうか
	 */
	private void setTrimView(final boolean isRefresh) {
		// フレーム画像を取得
		final ImageDataHolder dataHolder = ImageDataHolder.getInstance();
		final Bitmap frameImage = dataHolder.getFrameImage();

		if (frameImage == null) {
			// フレーム画像が何らかの理由で取得できない場合は子のViewを閉じる
			finish();
		} else {
			// The trim view and its gesture detector are created only once. Later calls detach the
			// existing view and give it the current frame image, so the view is never added to the
			// layout twice.
			if (mTrimView == null) {
				// トリムViewのインスタンス生成
				mTrimView = new TrimView(this, frameImage);
				mTrimView.sizeSet(mPreviewWidth, mPreviewHeight);
				// ダブルタップで時計回りに90度回転
				gestureDetector = new GestureDetector(mTrimView.getContext(), new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDoubleTap(final MotionEvent e) {
						rotateImageAsync();
						return super.onDoubleTap(e);
					}
				});
				// Returning false lets the trim view's own touch handling still run after the
				// detector has seen the event.
				mTrimView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(final View v, final MotionEvent event) {
						gestureDetector.onTouchEvent(event);
						return false;
					}
				});

			} else {
				// 一旦トリムViewを削除
				final FrameLayout frame = (FrameLayout) findViewById(R.id.cropFrameLayout);
				frame.removeView(mTrimView);
				// フレーム画像変更
				mTrimView.setFrame(frameImage);
			}

			// Only a rotation passes true, because swapping width and height changes the preview
			// size; a newly created view already got its size above.
			if (isRefresh) {
				mTrimView.sizeSet(mPreviewWidth, mPreviewHeight);
			}
			final FrameLayout frame = (FrameLayout) findViewById(R.id.cropFrameLayout);
			frame.addView(mTrimView);
			mTrimView.setLayoutParams(new FrameLayout.LayoutParams(mPreviewWidth, mPreviewHeight, Gravity.CENTER));
		}
	}

	/**
	 * トリミング
	 * @return whether a cropped image was stored
	 */
	private boolean cropImageFromTrimView() {
		try {
			System.gc();
			// トリムViewが存在する場合
			if (mTrimView != null) {
				final ImageView iv = (ImageView) findViewById(R.id.image_view);
				final BitmapDrawable bd = (BitmapDrawable) iv.getDrawable();
				Bitmap bitmap = bd.getBitmap();

				// Falls back to the holder's captured image when the drawable holds no bitmap.
				if (bitmap == null) {
					bitmap = ImageDataHolder.getInstance().getCapturedImage();
				}

				// カメラ画像(bitmap)の解像度を取得
				final int bitmapWidth = bitmap.getWidth();
				final int bitmapHeight = bitmap.getHeight();

				// 画像表示部分(ImageView)の解像度を取得
				final int imageViewWidth = iv.getWidth();
				final int imageViewHeight = iv.getHeight();

				// ImageViewとカメラ画像の解像度の比率を計算
				final float widthRate = (float) imageViewWidth / (float) bitmapWidth;
				final float heightRate = (float) imageViewHeight / (float) bitmapHeight;

				// The image view was given the bitmap's aspect ratio, so the smaller ratio maps
				// view pixels to bitmap pixels. Trim data is in view coordinates and is divided by
				// this ratio: at rate 0.45, an x of 72 becomes 160.
				final float rate = Math.min(widthRate, heightRate);


				// トリミング開始位置の座標を計算
				final TrimView.TrimData trimData = mTrimView.getTrimData();
				int trimStartX = (int) (trimData.axisX / rate);
				int trimStartY = (int) (trimData.axisY / rate);

				// トリミングの幅・高さを計算
				int trimSizeWidth = (int) (trimData.width / rate);
				int trimSizeHeight = (int) (trimData.height / rate);

				// Clamps the region to the bitmap, since createBitmap throws for a region past its
				// edges. Example: in a 1600-wide bitmap, a start of 1500 with width 200 is cut to
				// width 100.
				if (trimStartX <= 0) {
					trimStartX = 0;
				}

				if (trimStartY <= 0) {
					trimStartY = 0;
				}

				if (trimSizeWidth + trimStartX >= bitmapWidth) {
					trimSizeWidth = bitmapWidth - trimStartX;
				}

				if (trimSizeHeight + trimStartY >= bitmapHeight) {
					trimSizeHeight = bitmapHeight - trimStartY;
				}

				ImageDataHolder.getInstance().setCroppedImage(Bitmap.createBitmap(
						bitmap,
						trimStartX,
						trimStartY,
						trimSizeWidth,
						trimSizeHeight,
						null,
						true));
				return true;
			}
		} catch (final Throwable t) {
			Logger.err(t);
		}
		// Any throwable, such as a failed cast or a bitmap error, is logged and reported as false,
		// so no preview is opened.
		return false;
	}

	/**
	 * 回転時の非同期処理
	 */
	private class RotateImageAsyncTask extends AsyncTask<Void, Void, Bitmap> {
		/**
		 * Progress dialog owned by this task, separate from mProgressDialog; it is created in
		 * onPreExecute and set back to null once dismissed.
		 */
		CustomProgressDialog dialog = null;
		private Bitmap mOrig = null;
		@Override
		protected Bitmap doInBackground(final Void... params) {
			final ImageView iv = (ImageView) findViewById(R.id.image_view);
			final BitmapDrawable bd = (BitmapDrawable) iv.getDrawable();
			mOrig = bd.getBitmap();

			if (mOrig == null) {
				mOrig = ImageDataHolder.getInstance().getCapturedImage();
			}
			final Matrix mat = new Matrix();
			mat.postRotate(90);
			// Rotates the whole bitmap 90 degrees clockwise into a new, filtered bitmap whose
			// width and height are swapped.
			return Bitmap.createBitmap(mOrig, 0, 0, mOrig.getWidth(), mOrig.getHeight(), mat, true);
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
		}

		@Override
		protected void onPostExecute(final Bitmap bm) {
			super.onPostExecute(bm);
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}

			((ImageView) findViewById(R.id.image_view)).setImageBitmap(bm);
			// The rotated bitmap becomes the captured image, so a later rotation or crop starts
			// from it. setCapturedImage then recomputes the preview size for the swapped
			// dimensions before setTrimView refreshes the trim view's size.
			ImageDataHolder.getInstance().setCapturedImage(bm);
			setCapturedImage();
			setTrimView(true);

			// The old bitmap is recycled only after the image view and the holder point to the
			// rotated one, so nothing still draws from it.
			if (mOrig != null) {
				mOrig.recycle();
				mOrig = null;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new CustomProgressDialog(TrimmingActivity.this);
			dialog.setCancelable(false);
			dialog.show();
		}
	}
}
