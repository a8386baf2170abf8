package com.proxy.cache;

import java.io.File;

/**
 * Told how much of a url the disk cache holds, in percent; 100 means the file is complete.
 */
public interface ProgressListener {

    void onCacheUpdated(File cacheFile, String url, int percentsAvailable);
}
