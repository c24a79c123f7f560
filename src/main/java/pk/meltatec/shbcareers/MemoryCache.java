package pk.meltatec.shbcareers;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bitmap cache whose map keeps access order, so iteration runs from least to most recently used;
 * the synchronized wrapper guards single calls, not iteration.
 */
public class MemoryCache {

    private Map<String, Bitmap> cache = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true));// Last argument true for LRU ordering
    private long currentSize = 0;
    private long maxSize = 1000000; // 1MB default

    /**
     * Instantiate with automatic cache limit. Based on 1/4 the available heap
     * size.
     */
    public MemoryCache() {
        // Set a sane default limit
        setMaxSize(Runtime.getRuntime().maxMemory() / 4);
    }

    /**
     * Sets the maximum amount of memory the cache may use.
     *
     * @param maxSize The limit in bytes.
     */
    public void setMaxSize(long maxSize) {
        // Only the limit changes here. On a 256 MB heap the constructor sets 67108864 bytes,
        // logged as 64.0MB.
        this.maxSize = maxSize;
        Log.i(MemoryCache.class.getSimpleName(),
                "MemoryCache will use up to " + maxSize / 1024.0 / 1024.0 + "MB");
    }
}
