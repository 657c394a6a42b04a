/*
 * Puts images into ImageViews. loadImage answers from the memory tier of an ImageCache on the
 * calling thread; otherwise it starts a BitmapWorkerTask. That task tries the disk tier, then
 * reads the file or downloads the URL, decodes it scaled to mImageWidth x mImageHeight, and stores
 * the result in both tiers. CacheTask runs the cache's blocking open, flush and close off the
 * calling thread. All running tasks share mPauseWork, which holds them before their work starts,
 * and mExitTasksEarly, which makes them drop their result.
 */
package asia.abeja.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import asia.abeja.image.BitmapImageResizer;

import com.cyvitix.otakucamera.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads images (local file paths or http URLs) into ImageViews off the main thread, scaled to the
 * image size and kept in an ImageCache.
 */
public class ImageFetcher {
    private final Context mContext;
    private ImageCache mImageCache;
    private int mImageWidth;
    private int mImageHeight;
    private boolean mExitTasksEarly = false;
    private boolean mPauseWork = false;
    private final Object mPauseWorkLock = new Object();

    public ImageFetcher(Context context, int imageSize) {
        // The application context is kept rather than the caller's, and processBitmap uses it only
        // to find the cache directory.
        mContext = context.getApplicationContext();
        setImageSize(imageSize);
    }

    public ImageFetcher(Context context, int imageWidth, int imageHeight) {
        this(context, imageWidth);
        // This replaces the square size that the chained constructor set.
        setImageSize(imageWidth, imageHeight);
    }

    public void setImageSize(int size) {
        setImageSize(size, size);
    }

    public void setImageSize(int width, int height) {
        mImageWidth = width;
        mImageHeight = height;
    }

    /** Gives this fetcher a cache; its disk side is opened in the background. */
    public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
        mImageCache = new ImageCache(cacheParams);
        // INIT opens the disk cache in the background; until it has run, disk reads in worker
        // tasks wait.
        new CacheTask().execute(CacheTask.INIT);
    }

    /** Shows the image of data (a file path or an http URL) in imageView; nothing for null data. */
    public void loadImage(String data, ImageView imageView) {
        if (data == null) {
            return;
        }
        // The tag records which data the view wants now, so a worker that finishes later for older
        // data sees a mismatch and leaves the view alone.
        imageView.setTag(data);
        Bitmap bitmap = (mImageCache != null) ? mImageCache.getBitmapFromMemCache(data) : null;
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            // Each miss starts its own task on the shared thread pool. Loads therefore run in
            // parallel, and earlier tasks for the same view are not cancelled.
            new BitmapWorkerTask(data, imageView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public void setExitTasksEarly(boolean exitTasksEarly) {
        mExitTasksEarly = exitTasksEarly;
        // Also lifts any pause, so tasks blocked in doInBackground wake up and check
        // mExitTasksEarly.
        setPauseWork(false);
    }

    /** While paused (e.g. during a fling), loads wait before decoding. */
    public void setPauseWork(boolean pauseWork) {
        synchronized (mPauseWorkLock) {
            mPauseWork = pauseWork;
            // Only unpausing needs to wake waiters; tasks read the flag before they wait, so
            // setting a pause needs no signal.
            if (!pauseWork) {
                mPauseWorkLock.notifyAll();
            }
        }
    }

    public void flushCache() {
        // CacheTask uses execute, the default executor, which on current Android runs one task at
        // a time. Flush and close therefore queue behind the INIT started by addImageCache.
        new CacheTask().execute(CacheTask.FLUSH);
    }

    public void closeCache() {
        new CacheTask().execute(CacheTask.CLOSE);
    }

    private Bitmap processBitmap(String data) throws IOException {
        String path = data;
        File download = null;
        // Only http and https addresses are downloaded; any other data is treated as a local file
        // path.
        if (data.startsWith("http://") || data.startsWith("https://")) {
            // The download goes to a uniquely named temp file because BitmapImageResizer decodes
            // from a file name, reading it twice.
            download = File.createTempFile("fetch", null, mContext.getCacheDir());
            HttpURLConnection connection = (HttpURLConnection) new URL(data).openConnection();
            try {
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(download);
                byte[] buf = new byte[8192];
                // read returns -1 at the end of the stream, which ends the copy.
                for (int n; (n = in.read(buf)) > 0;) {
                    out.write(buf, 0, n);
                }
                out.close();
                in.close();
            } finally {
                connection.disconnect();
            }
            path = download.getAbsolutePath();
        }
        try {
            return BitmapImageResizer.decodeSampledBitmapFromFile(path, mImageWidth, mImageHeight);
        } finally {
            if (download != null) {
                // The temp file is deleted after decoding, whether the decode succeeded or threw.
                download.delete();
            }
        }
    }

    private class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
        private final String mData;
        private final ImageView mImageView;

        BitmapWorkerTask(String data, ImageView imageView) {
            mData = data;
            mImageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            synchronized (mPauseWorkLock) {
                // Waits while paused, checking the flag again after every wakeup; a cancelled task
                // stops waiting once it is woken.
                while (mPauseWork && !isCancelled()) {
                    try {
                        mPauseWorkLock.wait();
                    } catch (InterruptedException e) {
                        return null;
                    }
                }
            }
            if (mExitTasksEarly) {
                return null;
            }
            // This call may block until the INIT CacheTask has opened the disk cache.
            Bitmap bitmap = (mImageCache != null) ? mImageCache.getBitmapFromDiskCache(mData) : null;
            if (bitmap == null) {
                try {
                    bitmap = processBitmap(mData);
                } catch (IOException e) {
                    // A failed read or download is logged and leaves bitmap null, so nothing is
                    // cached and the view is not changed.
                    Logger.warm(e);
                }
                if (bitmap != null && mImageCache != null) {
                    // Storing the bitmap here means the next loadImage for the same data hits
                    // memory on the calling thread.
                    mImageCache.addBitmapToCache(mData, bitmap);
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // the view may have been given another image meanwhile (recycled list cells)
            if (bitmap != null && !mExitTasksEarly && mData.equals(mImageView.getTag())) {
                mImageView.setImageBitmap(bitmap);
            }
        }
    }

    private class CacheTask extends AsyncTask<Integer, Void, Void> {
        static final int INIT = 0;
        static final int FLUSH = 1;
        static final int CLOSE = 2;

        @Override
        protected Void doInBackground(Integer... params) {
            if (mImageCache == null) {
                return null;
            }
            // params[0] selects the operation; any other value does nothing.
            switch (params[0]) {
            case INIT:
                mImageCache.initDiskCache();
                break;
            case FLUSH:
                mImageCache.flush();
                break;
            case CLOSE:
                mImageCache.close();
                break;
            }
            return null;
        }
    }
}
