/*
 * A ViewSwitcher that shows a progress child until the bitmap for mUri is found in a cache or
 * downloaded, then switches to an image child. The constructors read XML attributes and build both
 * children. show() clears the old state and checks the cache; on a miss it starts a
 * DownloadImageTask, or retries later if the executor rejects it. The task decodes bytes through
 * ImageConverter.onPreCache and hands the bitmap through onPreShow to setResultImage, which shows
 * it, optionally with pinch zoom, and notifies the listener. mIsDisplayed and mTask together let
 * onVisibilityChanged restart a load that has neither finished nor is pending.
 */
package com.cyvitix.otakucamera.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.cyvitix.otakucamera.activity.GalleryActivity;
import com.cyvitix.otakucamera.cache.Cache;
import com.cyvitix.otakucamera.cache.FileCache;
import com.cyvitix.otakucamera.cache.MemoryCache;
import com.cyvitix.otakucamera.task.DownloadTask;
import com.cyvitix.otakucamera.util.BitmapUtil;

import java.util.concurrent.RejectedExecutionException;

import uk.co.senab.photoview.PhotoViewAttacher;

public class WebImageView extends ViewSwitcher {
	String mUri;
	ImageView mImageView;
	View mProgressView;
	/**
	 * These child indices follow the addView order in init: the progress view is added first and
	 * the image view second.
	 */
	private static final int PROGRESS_VIEW = 0;
	private static final int IMAGE_VIEW = 1;
	private Cache<Bitmap> mCache;
	int mDefaultImageId = 0;
	DownloadImageTask mTask;
	private OnLoadListener mOnLoadListener;
	/**
	 * Shared by every instance that does not select a file cache, so a bitmap loaded by one view
	 * is found by any other view with the same URI.
	 */
	private static final Cache<Bitmap> sMemoryCache = new MemoryCache<Bitmap>();
	/**
	 * Width limit in pixels used by ImageConverter.onPreCache; wider images are scaled down to it
	 * with their aspect ratio kept.
	 */
	public int maxImageWidth = 480;
	ImageConverter mImageConverter;
	/**
	 * Set once an image or the default image is shown, and cleared by clearImage; a null download
	 * result leaves it false.
	 */
	boolean mIsDisplayed = false;
	/**
	 * 21600000 ms is six hours; each DownloadImageTask copies it into its maxAge when it is
	 * created.
	 */
	long mMaxAge = 21600000L;
	Context mContext;
	/**
	 * Only the exact string "true" enables PhotoViewAttacher zooming in setResultImage.
	 */
	String pinchName;

	/**
	 * With no attributes, this view uses the shared memory cache and gets a blank ImageView as its
	 * progress view.
	 */
	public WebImageView(Context context) {
		super(context);
		mImageView = new ImageView(context);
		mCache = sMemoryCache;
		init(context);
	}

	public WebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// loadAttrs must run before init, because init creates a blank progress view only when no
		// attribute supplied one.
		loadAttrs(context, attrs);
		mImageView = new ImageView(context, attrs);
		init(context);
	}

	protected void loadAttrs(Context context, AttributeSet attrs) {
		// Attributes are read with a null namespace, so they are plain unprefixed XML attributes.
		String name = attrs.getAttributeValue(null, "cache");

		pinchName = attrs.getAttributeValue(null, "pinch");

		// Any other cache value, including a missing one, selects the shared memory cache; the
		// file cache defaults to JPEG unless "png" is given, with quality 100.
		if ("file".equals(name)) {
			String compressFormat = attrs.getAttributeValue(null,
					"compressFormat");
			final Bitmap.CompressFormat format;
			if ("png".equals(compressFormat)) {
				format = Bitmap.CompressFormat.PNG;
			} else {
				format = Bitmap.CompressFormat.JPEG;
			}
			int quality = attrs.getAttributeIntValue(null, "quality", 100);
			mCache = new FileCache<Bitmap>(context,
					new FileCache.OnBitmapCacheListener(format, quality));

		} else {
			mCache = sMemoryCache;
		}

		int resId = attrs.getAttributeResourceValue(null, "progressBarResId", 0);
		if (resId != 0) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mProgressView = inflater.inflate(
					resId,
					null);
		}

		// If both progressBarResId and progressImageId are set, the image wins because it is
		// assigned second.
		resId = attrs.getAttributeResourceValue(null, "progressImageId", 0);
		if (resId != 0) {
			ImageView imageView = new ImageView(context);
			imageView.setImageResource(resId);
			mProgressView = imageView;
		}

		resId = attrs.getAttributeResourceValue(null, "defaultImageId", 0);
		if (resId != 0) {
			mDefaultImageId = resId;
		}

	}

	protected void init(Context context) {
		if (mProgressView == null) {
			mProgressView = new ImageView(context);
		}
		// The progress view stays hidden until show() has a cache miss.
		mProgressView.setVisibility(View.INVISIBLE);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		mProgressView.setLayoutParams(params);

		FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mImageView.setLayoutParams(params2);

		addView(mProgressView);
		addView(mImageView);
	}

	public void show(Context context) {
		mContext = context;
		show();
	}

	public void show() {
		clearImage();
		if (mImageConverter == null) {
			mImageConverter = new ImageConverter(this);
		}

		// uri(キー)が指定されていなければデフォルト画像を表示
		if (mUri != null) {
			// On a cache hit, the bitmap is shown at once with useCache true, so no in-animation
			// is played.
			Bitmap bitmap = mCache.get(mUri);
			if (bitmap == null) {
				mProgressView.setVisibility(View.VISIBLE);
				setDisplayedChild(PROGRESS_VIEW);
				try {
					mTask = new DownloadImageTask(mCache, this);
					mTask.execute(mUri);
				} catch (RejectedExecutionException e) {
					// 実行キューが一杯なら少し待ってから再実行
					// On the UI thread, through show(), which waits again while the queue is full.
					Runnable runner = new Runnable() {
						@Override
						public void run() {
							show();
						}
					};

					// Each retry calls show() again, which clears the image and cancels any task
					// before checking the cache once more.
					postDelayed(runner, 1000);
				}
			} else {
				setResultImage(bitmap, true);
				mIsDisplayed = true;
			}

		} else {
			showDefaultImage();
			mIsDisplayed = true;
		}
	}

	/**
	 * useCache is true for cache hits and false for downloads. On the download path, the progress
	 * view's drawable only decides whether the bitmap is set directly or wrapped in a
	 * BitmapDrawable; either way result is what is shown.
	 */
	void setResultImage(Bitmap result, boolean useCache) {
		Drawable beforeDrawable = null;
		if (result == null) {
			showDefaultImage();
		} else {
			// キャッシュ利用時以外はプログレスViewの画像をとりだして判定
			if (useCache || mProgressView == null) {
				if ("true".equals(pinchName)) {
					PhotoViewAttacher act = new PhotoViewAttacher(mImageView);

					mImageView.setImageBitmap(result);
					act.update();

					if (mContext != null && mContext instanceof GalleryActivity) {
						final GalleryActivity a = (GalleryActivity) mContext;
						act.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

							@Override
							public void onPhotoTap(View view, float x, float y) {
								a.showHeader();
							}
						});
					}
				} else {
					mImageView.setImageBitmap(result);
				}

			} else {

				if (mProgressView instanceof ImageView) {
					beforeDrawable = ((ImageView) mProgressView)
							.getDrawable();
				} else {
					// A progress view that is not an ImageView, such as an inflated layout, is
					// captured through its drawing cache.
					mProgressView.setDrawingCacheEnabled(true);
					beforeDrawable = new BitmapDrawable(mProgressView.getDrawingCache());
				}

				if (beforeDrawable == null) {
					if ("true".equals(pinchName)) {
						PhotoViewAttacher act = new PhotoViewAttacher(mImageView);

						mImageView.setImageBitmap(result);
						act.update();

						if (mContext != null && mContext instanceof GalleryActivity) {
							final GalleryActivity a = (GalleryActivity) mContext;
							act.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

								@Override
								public void onPhotoTap(View view, float x, float y) {
									a.showHeader();
								}
							});
						}
					} else {
						mImageView.setImageBitmap(result);
					}
				} else {
				
					if ("true".equals(pinchName)) {
						PhotoViewAttacher act = new PhotoViewAttacher(mImageView);

						mImageView.setImageDrawable(new BitmapDrawable(getContext().getResources(), result));
						act.update();


						if (mContext != null && mContext instanceof GalleryActivity) {
							final GalleryActivity a = (GalleryActivity) mContext;
							act.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

								@Override
								public void onPhotoTap(View view, float x, float y) {
									a.showHeader();
								}
							});
						}
					} else {
						mImageView.setImageDrawable(new BitmapDrawable(getContext().getResources(), result));
					}
				}
			}
			mIsDisplayed = true;
		}
		// Cache hits switch children with no in-animation; downloads reapply whatever in-animation
		// is currently set.
		if (useCache) {
			setInAnimation(null);
		} else {
			setInAnimation(getInAnimation());
		}

		setDisplayedChild(IMAGE_VIEW);
		// Dropping the task reference lets onVisibilityChanged and show() start a new load later.
		mTask = null;
		mProgressView.setVisibility(View.INVISIBLE);
		if (mOnLoadListener != null) {
			// The listener receives the raw result, which may be null after the default image was
			// shown.
			mOnLoadListener.onLoad(result);
		}

	}

	/**
	 * An id of 0, or a resource id that cannot be found, leaves the image view empty.
	 */
	private void showDefaultImage() {
		if (mDefaultImageId == 0) {
			mImageView.setImageBitmap(null);
		} else {
			try {
				mImageView
						.setImageDrawable(getResources().getDrawable(
								mDefaultImageId));
			} catch (Resources.NotFoundException e) {
				mImageView.setImageBitmap(null);
			}
		}

	}

	private void clearImage() {
		mImageView.setImageBitmap(null);
		if (mTask != null) {
			// Cancelling the pending task with interrupt allowed keeps a download for an earlier
			// URI from being started afresh here.
			mTask.cancel(true);
			mTask = null;

		}

		mIsDisplayed = false;
	}

	public void setUri(String uri) {
		mUri = uri;
	}

	public String getUri() {
		return mUri;
	}

	public void setDefaultImageId(int imageId) {
		mDefaultImageId = imageId;
	}

	public void setOnLoadListener(OnLoadListener listener) {
		mOnLoadListener = listener;
	}

	/**
	 * Static nested class holding an explicit view reference. getContent turns the downloaded
	 * bytes into a bitmap, and onPostExecute runs it through onPreShow before display with
	 * useCache false.
	 */
	static class DownloadImageTask extends
			DownloadTask<Integer, Bitmap> {
		WebImageView mWebImageView;

		DownloadImageTask(Cache<Bitmap> cache, WebImageView imageView) {
			super(cache);
			mWebImageView = imageView;
			maxAge =mWebImageView.mMaxAge;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			mWebImageView.setResultImage(mWebImageView.mImageConverter.onPreShow(result), false);
		}

		@Override
		protected Bitmap getContent(byte[] data) {
			return mWebImageView.mImageConverter.onPreCache(data);
		}
	}

	public interface OnLoadListener {
		void onLoad(Bitmap bitmap);
	}

	public void setMaxAge(long maxAge) {
		mMaxAge = maxAge;
	}

	public void setMaxImageWidth(int maxImageWidth) {
		this.maxImageWidth = maxImageWidth;
	}

	public Cache<Bitmap> getCache() {
		return mCache;
	}

	/**
	 * Reloads when the view becomes visible, but only if nothing is shown yet and no download is
	 * running.
	 */
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		if (visibility == View.VISIBLE) {
			if (!mIsDisplayed && mTask == null) {
				show();
			}
		}
	}

	public void setImageConverter(ImageConverter converter) {
		mImageConverter = converter;
	}

	/**
	 * Conversion hooks that a subclass can replace through setImageConverter: onPreCache decodes
	 * the bytes and onPreShow transforms the bitmap before display.
	 */
	public static class ImageConverter {
		WebImageView mWebImageView;

		public ImageConverter(WebImageView webImageView) {
			mWebImageView = webImageView;
		}

		public Bitmap onPreCache(byte[] data) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// RGB_565 uses two bytes per pixel, half the memory of ARGB_8888, at the cost of
			// alpha.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inPurgeable = true;
			Bitmap bitmap = BitmapUtil.getBitmap(data, options);
			
			int w = options.outWidth;
			int h = options.outHeight;
			// Example: a 1200x800 image with maxImageWidth 480 gives h = 480*800/1200 = 320, so it
			// is resized to 480x320; multiplying before dividing keeps integer precision.
			if (w > mWebImageView.maxImageWidth) {
				h = mWebImageView.maxImageWidth * h / w;
				w = mWebImageView.maxImageWidth;
				bitmap = BitmapUtil.resize(bitmap, w, h);
			}
			return bitmap;
		}
		
		/**
		 * Identity by default; override it to change the bitmap just before display without
		 * affecting what onPreCache produced.
		 */
		public Bitmap onPreShow(Bitmap bitmap) {
			return bitmap;
		}
	}
}
