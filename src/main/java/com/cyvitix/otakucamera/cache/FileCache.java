/*
 * Stores cache values as files in a tomcache folder under the app cache directory, each file named
 * by its key's hash code. A pluggable listener turns each value to and from a file: Java
 * serialization by default, compressed bitmaps, or UTF-8 text. Expiry is kept in the file's
 * last-modified time, which set writes and get reads. The first set, and every hundredth set after
 * it counted across all instances, starts a background task that keeps the latest-expiring files
 * up to a size limit and deletes the rest. clear and that task lock on the same directory object.
 */
package com.cyvitix.otakucamera.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.cyvitix.otakucamera.exception.TomException;
import com.cyvitix.otakucamera.util.BitmapUtil;
import com.cyvitix.otakucamera.util.FileUtil;
import com.cyvitix.otakucamera.util.IOUtil;
import com.cyvitix.otakucamera.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * ファイルをキャッシュとして使うキャッシュシステムです。
 * ファイルをキャッシュして読み込むことの他に、文字列と画像を入れることもできます。
 */
public class FileCache<T> implements Cache<T> {

    private static final long DEFAULT_MAX_CACHE_SIZE = 1000000L;
    /**
     * One year in milliseconds, 31,536,000,000. set stores now - TIME_ALIGNMENT + maxAge as the
     * file's last-modified time, so for a maxAge under a year that time stays in the past. get
     * subtracts the same offset, so it cancels out.
     */
    private static final long TIME_ALIGNMENT = 365 * 24 * 60 * 60 * 1000L;
    private static final String TOM_CACHE_NAME = "tomcache";

    private final File mCacheDir;
    private long mCacheSize = DEFAULT_MAX_CACHE_SIZE;
    private OnObjectCacheListener<T> mListener;

    /**
     * The counter is static, so the clean-up cadence in set is shared by every FileCache instance.
     */
    private static final AtomicInteger ACCESS_COUNT = new AtomicInteger(0);

    /**
     * 指定したオブジェクトからキャッシュを作るキャッシュシステム構築します。
     * @param context コンテキスト。キャッシュディレクトリ、システムの取得に使用します。
     * @param listener シリアライズ、デシリアライズのリスナーです。
     */
    public FileCache(final Context context, final OnObjectCacheListener<T> listener) {
        mCacheDir = new File(context.getCacheDir(), TOM_CACHE_NAME);

        if(!mCacheDir.exists()) {
            // On failure only a log line is written, and the instance is still built.
            if(!mCacheDir.mkdirs()) {
                // キャッシュ作成に失敗したら何もできない。ログを残す。
                LogUtil.d(context, "TOM", "Failed to create " + mCacheDir.getAbsolutePath());
            }
        }
        mListener = listener;
    }

    /**
     * 指定したオブジェクトからキャッシュを作るキャッシュシステムはデフォルトのリスナーで構築します。
     * @param context
     */
    public FileCache(final Context context) {
        this(context, new OnDefaultObjectCacheListener<T>());
    }

    @Override
    public T get(final String key) {
        final File cacheFile = getCacheFile(key);
        if(cacheFile.exists()) {
            // Worked case: set at t0 with maxAge 60000 stores t0 - Y + 60000. Read 30 s later,
            // different is 30000 and the value is returned; read 90 s later, different is -30000
            // and null is returned. Expired files are not deleted here.
            final long lifetime = System.currentTimeMillis() - TIME_ALIGNMENT;
            final long different = cacheFile.lastModified() - lifetime;

            if(different > 0) {
                // The listeners shown here return null when the file cannot be read or decoded.
                return mListener.onDeserialize(cacheFile);
            }
        }
        return null;
    }

    @Override
    public void set(final String key, final T obj, final long maxAge) {
        // getAndAdd returns the old count. The first call sees 0 and runs a clean-up, and the
        // count is reset to 1. Later calls then see 1 to 99, and the call that sees 100 runs the
        // next clean-up.
        if(ACCESS_COUNT.getAndAdd(1) % 100 == 0) {
            ACCESS_COUNT.set(1);
            final CleanTask cleanTask = new CleanTask(mCacheSize);
            try {
                // execute can throw RejectedExecutionException when the executor refuses the task;
                // the write below still goes ahead.
                cleanTask.execute(mCacheDir);
            } catch (final RejectedExecutionException e){
                // バックグラウンドで処理を走らせているので失敗してもOK。
            }
        }

        final File cacheFile = getCacheFile(key);
        // Only a successful write gets an expiry time. With a null bitmap or string, the listener
        // returns false before touching the file.
        if(mListener.onSerialize(cacheFile, obj)) {
            long lifetime = System.currentTimeMillis();
            lifetime -= TIME_ALIGNMENT;
            lifetime += maxAge;
            cacheFile.setLastModified(lifetime);
        }
    }

    @Override
    public void clear() {
        // This locks the same File object that set passes to CleanTask, so a clean-up and a clear
        // never run over the directory at once.
        synchronized(mCacheDir) {
            final File[] files = mCacheDir.listFiles();
            if(files == null || files.length == 0) {
                return;
            }

            for(final File f : files) {
                if(f.exists() && !f.delete()) {
                    // Files that cannot be deleted now are queued for deletion when the VM exits.
                    f.deleteOnExit();
                }
            }
        }
    }

    private static class CleanTask extends AsyncTask<File, Void, Void> {

        private final long mCacheSize;

        CleanTask(final long cacheSize) {
            mCacheSize = cacheSize;
        }

        @Override
        protected Void doInBackground(final File... params) {
            long size = 0;

            for(final File cacheDir : params) {
                try {
                    synchronized(cacheDir) {
                        final File[] files = cacheDir.listFiles();
                        if(files == null || files.length == 0) {
                            continue;
                        }

                        // Files are sorted newest last-modified first; since that time encodes
                        // expiry, the files that expire latest are kept first.
                        Arrays.sort(files, new LastModifiedComparator());

                        for(final File f : files) {
                            // Example with a limit of 1,000,000 and files of 600,000, 500,000 and
                            // 200,000 bytes in sorted order: the total reaches 600,000, then
                            // 1,100,000, so only the third file is deleted. The file that pushes
                            // the total over the limit is kept, and the total carries over between
                            // directories.
                            if(size > mCacheSize) {
                                if(f.exists() && !f.delete()) {
                                    f.deleteOnExit();
                                }
                                continue;
                            }
                            size += f.length();
                        }
                    }
                } catch(final Exception e) {
                    // do nothing
                }
            }

            return null;
        }

        private static final class LastModifiedComparator implements Comparator<File>, Serializable {

            private static final long serialVersionUID = 1L;

            @Override
            public int compare(final File lhs, final File rhs) {
                final long lm1 = lhs.lastModified();
                final long lm2 = rhs.lastModified();

                // Returns 1 when lhs is older, which gives a descending sort.
                return lm1 < lm2 ? 1 : lm1 > lm2 ? -1 : 0;
            }
        }
    }

    private File getCacheFile(final String key) {
        // Keys with equal hashCode values map to the same file and share one entry. For example,
        // hash 255 gives the name "ff" and hash -1 gives "ffffffff".
        final String filename = Integer.toHexString(key.hashCode());
        return new File(mCacheDir, filename);
    }

    public void setCacheSize(final long cacheSize) {
        // This is read only when a CleanTask is created, so it affects clean-ups started after
        // this call.
        mCacheSize = cacheSize;
    }

    public void setOnObjectCacheListener(final OnObjectCacheListener<T> listener) {
        mListener = listener;
    }


    public static interface OnObjectCacheListener <E> {
        /**
         * キャッシュオブジェクトをファイル化します。
         * @param f 書き出し先のファイルです。
         * @param obj 書き出すオブジェクトです。
         * @return 保存が成功すればtrueを返してください。
         */
        public boolean onSerialize(final File f, final E obj);

        /**
         * キャッシュされたファイルをオブジェクト化します。
         * @param f キャッシュファイルです。
         * @return 読み込んだキャッシュデータをオブジェクトにして返して下さい。
         */
        public E onDeserialize(final File f);
    }

    public static class OnBitmapCacheListener implements OnObjectCacheListener<Bitmap> {

        private Bitmap.CompressFormat mFormat;
        private int mQuality;

        public OnBitmapCacheListener() {
            this(Bitmap.CompressFormat.JPEG, 100);
        }

        public OnBitmapCacheListener(final Bitmap.CompressFormat format, final int quality) {
            mFormat = format;
            mQuality = quality;
        }

        @Override
        public boolean onSerialize(final File f, final Bitmap obj) {
            if(obj != null) {
                BufferedOutputStream bos = null;
                try {
                    bos = new BufferedOutputStream(new FileOutputStream(f), 8192);
                    obj.compress(mFormat, mQuality, bos);
                    bos.flush();
                    return true;
                } catch (final IOException e) {
                    // 失敗
                } finally {
                    IOUtil.closeQuietly(bos);
                }
            }
            return false;
        }

        @Override
        public Bitmap onDeserialize(final File f) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 uses two bytes per pixel with no alpha channel, half the memory of
            // ARGB_8888. inPurgeable lets the system reclaim the pixel memory on older platforms.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inPurgeable = true;

            BufferedInputStream is = null;
            try {
                is = new BufferedInputStream(new FileInputStream(f), 8192);
                return BitmapUtil.getBitmap(is, options);
            } catch (final IOException e ) {
                // 失敗
            } finally {
                IOUtil.closeQuietly(is);
            }
            return null;
        }

    }

    public static class OnDefaultObjectCacheListener <E> implements OnObjectCacheListener<E> {

        @Override
        public boolean onSerialize(final File f, final E obj) {
            ObjectOutputStream oos = null;
            try {
                oos = new ObjectOutputStream(new FileOutputStream(f));
                oos.writeObject(obj);
                oos.flush();
            } catch (final Exception e) {
                // Any exception, including NotSerializableException for a value that is not
                // Serializable, makes the write report failure.
                return false;
            } finally {
                IOUtil.closeQuietly(oos);
            }
            return true;
        }

        @Override
        public E onDeserialize(final File f) {
            ObjectInputStream ois = null;
            try {
                ois = new ObjectInputStream(new FileInputStream(f));
                // The cast is unchecked, so a file holding another type is returned as E and fails
                // only where the caller uses the value.
                return (E) ois.readObject();
            } catch (final Exception e) {
                // 読み込み失敗のときはnullを返すんでログいらないかな。
            } finally {
                IOUtil.closeQuietly(ois);
            }
            return null;
        }
    }

    public static class OnStringCacheListener implements OnObjectCacheListener<String> {

        @Override
        public boolean onSerialize(final File f, final String obj) {
            // A null string is refused, so set writes no new file or expiry time for it.
            if(obj == null) {
                return false;
            }

            try {
                FileUtil.write(obj, "UTF-8", f);
                return true;
            } catch (final TomException e) {
                // keep silence
            }
            return false;
        }

        @Override
        public String onDeserialize(final File f) {
            try {
                // A TomException from FileUtil is swallowed and reported as null, the same result
                // as a missing entry.
                return FileUtil.getString(f, "UTF-8");
            } catch (final TomException e) {
                // keep silence
            }
            return null;
        }

    }
}
