/*
 * Holds one process-wide Volley request queue and an image loader backed by a small in-memory
 * bitmap cache, both built by initialize; the getters return null until initialize has run. A
 * shared error listener logs Volley failures.
 */
package com.cyvitix.otakucamera.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class VolleyHelper {
	private static final int CACHE_SIZE = 15;
	
	private static RequestQueue queue = null;
	private static ImageLoader imageLoader = null;
	
	public static void initialize(Context c) {
		// The application context is used so that the static queue does not keep an activity
		// alive.
		queue = Volley.newRequestQueue(c.getApplicationContext());
		imageLoader = new ImageLoader(queue, new ImageCache());
	}
	
    public static RequestQueue getRequestQueue() {
        return queue;
    }
    
    public static ImageLoader getImageLoader() {
        return imageLoader;
    }
    
	private static class ImageCache implements ImageLoader.ImageCache {
		/**
		 * With LruCache's default size of one per entry, this keeps at most 15 bitmaps and evicts
		 * the least recently used.
		 */
		private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(CACHE_SIZE);

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			mCache.put(url, bitmap);
		}

		@Override
		public Bitmap getBitmap(String url) {
			return mCache.get(url);
		}

	}
	
	public static class DefaultErrorListener implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError e) {
			Logger.error("error/VolleyError: " + e.getMessage(), e);
		}
	}
}
