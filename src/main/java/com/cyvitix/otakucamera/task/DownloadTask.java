/*
 * Base for background downloads that fetch a URI's bytes, turn them into a result in a subclass,
 * and cache that result. doInBackground passes only the first parameter to getData, which returns
 * a cached value if there is one. Otherwise it downloads through HttpClientUtil, converts the
 * bytes with getContent, and stores the result for maxAge milliseconds.
 */
package com.cyvitix.otakucamera.task;

import android.os.AsyncTask;

import com.cyvitix.otakucamera.cache.Cache;
import com.cyvitix.otakucamera.cache.MemoryCache;
import com.cyvitix.otakucamera.exception.TomException;
import com.cyvitix.otakucamera.util.HttpClientUtil;

import java.io.InterruptedIOException;

public abstract class DownloadTask<Progress, Result> extends AsyncTask<String, Progress, Result>{

    Cache<Result> cache;
    /**
     * Six hours: 1000 ms × 60 × 60 × 6 = 21,600,000 ms.
     */
    protected long maxAge = 1000 * 60 * 60 * 6;

    public DownloadTask(Cache<Result> cache) {
        // A null cache falls back to a new MemoryCache held by this task alone.
        if (cache == null) {
            this.cache = new MemoryCache<Result>();
        }
        else {
            this.cache = cache;
        }
    }

    @Override
    protected Result doInBackground(String... params) {
        // Parameters after the first are ignored, and calling with none throws
        // ArrayIndexOutOfBoundsException.
        return getData(params[0]);
    }

    protected Result getData(String uri){
        Result ret;
        ret = cache.get(uri);
        // A stored null looks the same as a miss, so a null result is fetched again on the next
        // call.
        if(ret != null){
            return ret;
        }
        try {
            byte[] content = HttpClientUtil.getContentAsBytes(uri);
            ret = getContent(content);
            cache.set(uri, ret, maxAge);
            return ret;

        } catch (TomException e) {
            if(e.getCause() instanceof InterruptedException){
            }
            else if(e.getCause() instanceof InterruptedIOException){
            }
            // Every TomException gives null, whether or not its cause is an interrupt.
            return null;
        }

    }

    protected abstract Result getContent(byte[] content);

}
