package com.proxy.cache.file;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import com.proxy.cache.ProxyException;

/**
 * The disk cache of one url. Bytes are appended to "<file>.download", which is renamed to file once
 * complete; a partial download left by an earlier session is continued.
 */
public class CacheWriter {
    public final File file;
    private final File partFile;
    private RandomAccessFile data;
    private boolean completed;

    public CacheWriter(File file) throws ProxyException {
        this.file = file;
        this.partFile = new File(file.getPath() + ".download");
        this.completed = file.exists();
        try {
            file.getParentFile().mkdirs();
            data = completed ? new RandomAccessFile(file, "r") : new RandomAccessFile(partFile, "rw");
        } catch (IOException e) {
            throw new ProxyException("Cannot open cache " + file, e);
        }
    }

    public synchronized long available() throws IOException {
        return data.length();
    }

    /**
     * @return the bytes read at offset, or -1 if the cache holds nothing there yet
     */
    public synchronized int read(byte[] buffer, long offset, int length) throws IOException {
        data.seek(offset);
        return data.read(buffer, 0, length);
    }

    public synchronized void append(byte[] buffer, int length) throws IOException {
        data.seek(data.length());
        data.write(buffer, 0, length);
    }

    public synchronized void complete() throws IOException {
        if (completed) {
            return;
        }
        data.close();
        if (!partFile.renameTo(file)) {
            throw new IOException("Cannot rename " + partFile + " to " + file);
        }
        data = new RandomAccessFile(file, "r");
        completed = true;
    }

    public synchronized boolean isCompleted() {
        return completed;
    }

    public synchronized void close() {
        try {
            data.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
