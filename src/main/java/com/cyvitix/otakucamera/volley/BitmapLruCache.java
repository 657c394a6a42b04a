/*
 * Serves as the in-memory cache behind Volley's ImageLoader on top of the support LruCache. Each
 * entry is keyed by whatever string ImageLoader hands in.
 */
package com.cyvitix.otakucamera.volley;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley image cache holding the last 15 bitmaps in memory.
 */
public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
    /**
     * sizeOf is not overridden, so each entry counts as 1 and this limit is a count of bitmaps,
     * not bytes; a 16th put evicts the least recently used bitmap.
     */
    private static final int CACHE_SIZE = 15;

    public BitmapLruCache() {
        super(CACHE_SIZE);
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
