package com.cyvitix.otakucamera.cache;

import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentHashMap;

/**
 * メモリ上でオブジェクトをキャッシュするためのキャッシュシステムです。
 * 同期を取るオブジェクトにはjava.util.concurrent内のクラスを使用します。
 */
public class MemoryCache<T> implements Cache<T> {

    /**
     * Values sit behind SoftReferences, so the GC may drop any entry under memory pressure; get
     * then treats it as a miss.
     */
    private final ConcurrentHashMap<String, SoftReference<CacheEntry<T>>> cache = new ConcurrentHashMap<String, SoftReference<CacheEntry<T>>>();

    static class CacheEntry<E> {
        long lifetime;
        E entry;
    }

    @Override
    public T get(final String key) {
        final SoftReference<CacheEntry<T>> ref = cache.get(key);

        if(ref != null) {
            final CacheEntry<T> cacheEntry = ref.get();

            // Strict comparison, so a maxAge of 0 or less is never returned. A maxAge near
            // Long.MAX_VALUE overflows lifetime to a negative value, so that entry is never
            // returned either.
            if(cacheEntry != null && System.currentTimeMillis() < cacheEntry.lifetime) {
                return cacheEntry.entry;
            }

            // Expired or collected entries are removed only here; set never evicts. Only the entry
            // read above is removed, not a fresh one another thread set meanwhile.
            cache.remove(key, ref);
        }

        return null;
    }

    @Override
    public void set(final String key, final T obj, final long maxAge) {
        final CacheEntry<T> entry = new CacheEntry<T>();

        entry.entry = obj;
        entry.lifetime = System.currentTimeMillis() + maxAge;

        cache.put(key, new SoftReference<CacheEntry<T>>(entry));
    }

    @Override
    public void clear() {
        cache.clear();
    }

}
