/*
 * put() adds each bitmap's byte count to a static running total. While the total is over the
 * limit, it removes entries from the least recently used end.
 */
package com.quaverix.optionx.util;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * In-memory bitmap cache by URL. The map is static, so every instance (the image loaders' and the
 * one logout creates to clear it) works on the same cache. It keeps the most recently used
 * bitmaps up to a byte limit.
 */
public class MemoryCache {
    /**
     * One eighth of the heap limit; for example, a 256 MB limit gives 32 MB.
     */
    private static final long LIMIT_BYTES = Runtime.getRuntime().maxMemory() / 8;
    /**
     * The true flag makes iteration run from least to most recently accessed, and get() moves an
     * entry to the end.
     */
    private static final Map<String, Bitmap> cache =
            Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(16, 0.75f, true));
    private static long size = 0;

    public Bitmap get(String url) {
        return cache.get(url);
    }

    public void put(String url, Bitmap bitmap) {
        // The map's own lock also guards size and the iteration over the map, which has to be
        // locked by hand.
        synchronized (cache) {
            Bitmap old = cache.put(url, bitmap);
            if (old != null) size -= old.getByteCount();
            size += bitmap.getByteCount();
            Iterator<Map.Entry<String, Bitmap>> it = cache.entrySet().iterator();
            while (size > LIMIT_BYTES && it.hasNext()) {
                Map.Entry<String, Bitmap> eldest = it.next();
                // The bitmap just put is never evicted, so a single bitmap larger than the limit
                // still stays cached.
                if (eldest.getKey().equals(url)) continue;
                size -= eldest.getValue().getByteCount();
                it.remove();
            }
        }
    }

    public void clear() {
        synchronized (cache) {
            cache.clear();
            size = 0;
        }
    }
}
