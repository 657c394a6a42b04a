/*
 * Holds decoded bitmaps in two tiers: an in-memory LruCache sized by bitmap bytes, and a
 * DiskLruCache of PNG files keyed by the MD5 hex of the caller's string. Writes go to both tiers.
 * getBitmapFromMemCache never blocks, while getBitmapFromDiskCache waits on mDiskCacheLock until
 * initDiskCache has run once. Every use of mDiskCache and of the mDiskCacheStarting flag happens
 * under that lock, so initDiskCache, clearCache, flush and close may be called from any thread.
 */
package asia.abeja.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

import com.cyvitix.otakucamera.utils.Logger;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Bitmaps kept in memory (an LRU by size) and on disk (PNG files in the cache directory).
 * The disk side is opened by initDiskCache, off the main thread.
 */
public class ImageCache {
    /**
     * The disk cache is opened with one value per entry, so index 0 is the only stream each entry
     * has.
     */
    private static final int DISK_CACHE_INDEX = 0;

    /** Where and how much to cache. Sizes are in bytes. */
    public static class ImageCacheParams {
        /**
         * Default budgets are 5 MiB (5,242,880 bytes) for memory and 10 MiB for disk. The
         * ImageCache constructor reads memCacheSize only once to build the LruCache, so a later
         * change to this field does not resize an existing cache.
         */
        public int memCacheSize = 5 * 1024 * 1024;
        public int diskCacheSize = 10 * 1024 * 1024;
        public File diskCacheDir;
        public boolean memoryCacheEnabled = true;
        public boolean diskCacheEnabled = true;

        public ImageCacheParams(Context context, String uniqueName) {
            // Each uniqueName gets its own subdirectory of the app cache directory, so caches with
            // different names never share files.
            diskCacheDir = new File(context.getCacheDir(), uniqueName);
        }

        /** The memory cache takes this share (0.05 to 0.8) of the VM's memory. */
        public void setMemCacheSizePercent(Context context, float percent) {
            if (percent < 0.05f || percent > 0.8f) {
                throw new IllegalArgumentException("setMemCacheSizePercent - percent must be between 0.05 and 0.8");
            }
            // Example: a percent of 0.25 with a maxMemory of 64 MiB gives 16 MiB, or 16,777,216.
            // Because sizeOf counts bytes, this value is a byte budget as well.
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory());
        }
    }

    private final ImageCacheParams mParams;
    private LruCache<String, Bitmap> mMemoryCache;
    private DiskLruCache mDiskCache;
    private final Object mDiskCacheLock = new Object();
    /**
     * True until the first initDiskCache finishes, and true again while clearCache reopens the
     * disk cache; disk readers wait while it is true.
     */
    private boolean mDiskCacheStarting = true;

    public ImageCache(ImageCacheParams params) {
        mParams = params;
        if (params.memoryCacheEnabled) {
            // LruCache capacity is measured in the units sizeOf returns, here bytes. Once the
            // total passes memCacheSize, the least recently used bitmaps are evicted.
            mMemoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // Example: a 100 x 100 ARGB_8888 bitmap has 400 row bytes, so it counts as
                    // 40,000 bytes.
                    return bitmap.getRowBytes() * bitmap.getHeight();
                }
            };
        }
    }

    /** Opens the disk cache; readers of the disk side wait for this. */
    public void initDiskCache() {
        synchronized (mDiskCacheLock) {
            // The cache is reopened only when nothing is open, so a repeated call leaves a working
            // cache alone. With the disk side disabled, the call just releases waiting readers.
            if (mParams.diskCacheEnabled && (mDiskCache == null || mDiskCache.isClosed())) {
                File dir = mParams.diskCacheDir;
                dir.mkdirs();
                try {
                    mDiskCache = DiskLruCache.open(dir, 1, 1, mParams.diskCacheSize);
                } catch (IOException e) {
                    Logger.err(e);
                    // After a failed open the disk tier stays off: writes skip it, and reads
                    // return null instead of blocking.
                    mDiskCache = null;
                }
            }
            // The flag is cleared even after a failure, so readers waiting in
            // getBitmapFromDiskCache wake up instead of hanging.
            mDiskCacheStarting = false;
            mDiskCacheLock.notifyAll();
        }
    }

    public void addBitmapToCache(String data, Bitmap bitmap) {
        if (data == null || bitmap == null) {
            return;
        }
        if (mMemoryCache != null) {
            mMemoryCache.put(data, bitmap);
        }
        // Unlike reads, writes do not wait for initDiskCache, so a write made before the disk
        // cache opens lands in memory only.
        synchronized (mDiskCacheLock) {
            if (mDiskCache == null) {
                return;
            }
            String key = hashKeyForDisk(data);
            try {
                DiskLruCache.Snapshot snapshot = mDiskCache.get(key);
                // An existing disk entry is kept as it is; the snapshot must still be closed to
                // release its file.
                if (snapshot != null) {
                    snapshot.close();
                    return;
                }
                DiskLruCache.Editor editor = mDiskCache.edit(key);
                // edit returns null while another edit of the same key is open, and in that case
                // this write is skipped.
                if (editor != null) {
                    OutputStream out = editor.newOutputStream(DISK_CACHE_INDEX);
                    // PNG is lossless, so the quality of 100 has no effect and the disk copy keeps
                    // every pixel.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                    editor.commit();
                }
            } catch (IOException e) {
                Logger.err(e);
            }
        }
    }

    public Bitmap getBitmapFromMemCache(String data) {
        return (mMemoryCache != null) ? mMemoryCache.get(data) : null;
    }

    /** Waits until the disk cache is open; null when it has no such image. */
    public Bitmap getBitmapFromDiskCache(String data) {
        synchronized (mDiskCacheLock) {
            // A while loop is used rather than an if, so a spurious wakeup, or clearCache setting
            // the flag again, sends the reader back to waiting.
            while (mDiskCacheStarting) {
                try {
                    mDiskCacheLock.wait();
                } catch (InterruptedException e) {
                    // An interrupted reader gives up and returns null, the same result as a miss.
                    return null;
                }
            }
            if (mDiskCache == null) {
                return null;
            }
            try {
                DiskLruCache.Snapshot snapshot = mDiskCache.get(hashKeyForDisk(data));
                if (snapshot == null) {
                    return null;
                }
                InputStream in = snapshot.getInputStream(DISK_CACHE_INDEX);
                try {
                    // The decode runs while the snapshot is open, and finally closes it whether
                    // decodeStream returns a bitmap or null.
                    return BitmapFactory.decodeStream(in);
                } finally {
                    snapshot.close();
                }
            } catch (IOException e) {
                Logger.err(e);
                return null;
            }
        }
    }

    /** Empties both caches; the disk cache is opened again. */
    public void clearCache() {
        if (mMemoryCache != null) {
            mMemoryCache.evictAll();
        }
        synchronized (mDiskCacheLock) {
            // The flag is set before the old cache is deleted, so readers who arrive now wait for
            // the reopen instead of finding a null cache.
            mDiskCacheStarting = true;
            if (mDiskCache != null && !mDiskCache.isClosed()) {
                try {
                    mDiskCache.delete();
                } catch (IOException e) {
                    Logger.err(e);
                }
                mDiskCache = null;
            }
        }
        // initDiskCache takes the lock again, opens a fresh cache and clears mDiskCacheStarting.
        // It runs on the caller's thread, so that thread also does the disk work.
        initDiskCache();
    }

    public void flush() {
        synchronized (mDiskCacheLock) {
            if (mDiskCache != null) {
                try {
                    mDiskCache.flush();
                } catch (IOException e) {
                    Logger.err(e);
                }
            }
        }
    }

    public void close() {
        synchronized (mDiskCacheLock) {
            if (mDiskCache != null) {
                try {
                    if (!mDiskCache.isClosed()) {
                        mDiskCache.close();
                    }
                } catch (IOException e) {
                    Logger.err(e);
                }
                // After close the field is null and mDiskCacheStarting stays false. Later reads
                // then return null without waiting, and writes go to memory only, until
                // initDiskCache opens the cache again.
                mDiskCache = null;
            }
        }
    }

    private static String hashKeyForDisk(String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Produces the MD5 of the key's bytes as lowercase hex. BigInteger drops leading
            // zeros, so a key can be shorter than 32 characters. getBytes uses the platform
            // charset.
            return new BigInteger(1, digest.digest(key.getBytes())).toString(16);
        } catch (NoSuchAlgorithmException e) {
            // The fallback key is the String hash with the sign bit cleared; for example, -1
            // becomes 2147483647.
            return String.valueOf(key.hashCode() & 0x7fffffff);
        }
    }
}
