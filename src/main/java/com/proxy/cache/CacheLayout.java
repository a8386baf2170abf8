/*
 * Bundles the cache directory with the helpers a cache session uses, and names a URL's cache file
 * inside cacheDir from keyGenerator.generate; CacheSession hands tracker to HttpSource.
 */
package com.proxy.cache;

import java.io.File;

import com.proxy.cache.file.CacheEvictionPolicy;
import com.proxy.cache.file.CacheIndex;
import com.proxy.cache.source.CacheSource;

public class CacheLayout {
    public final File cacheDir;
    public final CacheEvictionPolicy keyGenerator;
    public final CacheIndex evictor;
    public final CacheSource tracker;

    CacheLayout(File cacheDir, CacheEvictionPolicy keyGenerator, CacheIndex evictor, CacheSource tracker) {
        this.cacheDir = cacheDir;
        this.keyGenerator = keyGenerator;
        this.evictor = evictor;
        this.tracker = tracker;
    }

    File getCacheFile(String url) {
        String name = keyGenerator.generate(url);
        return new File(cacheDir, name);
    }
}
