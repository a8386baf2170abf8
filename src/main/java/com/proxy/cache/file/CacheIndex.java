package com.proxy.cache.file;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Keeps the cache folder under a size limit, deleting the least recently used files first.
 */
public class CacheIndex {
    private final long maxBytes;

    public CacheIndex(long maxBytes) {
        this.maxBytes = maxBytes;
    }

    /**
     * Marks file (or its partial download) as just used, then trims the folder. The file itself is
     * never deleted here.
     */
    public synchronized void touch(File file) {
        if (file.exists()) {
            file.setLastModified(System.currentTimeMillis());
        }
        File[] files = file.getParentFile().listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        for (int i = 0; i < files.length && total > maxBytes; i++) {
            long size = files[i].length();
            if (!files[i].getName().startsWith(file.getName()) && files[i].delete()) {
                total -= size;
            }
        }
    }
}
