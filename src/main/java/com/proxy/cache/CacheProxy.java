package com.proxy.cache;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

import com.proxy.cache.file.CacheWriter;

/**
 * Serves one url to its clients from the disk cache, while a single background thread downloads the
 * rest of it from the origin into the cache.
 */
final class CacheProxy {
    private final HttpSource source;
    private final CacheWriter cache;
    private volatile ProgressListener listener;
    private Thread downloader;
    private volatile boolean stopped;
    private volatile Exception error;
    private int percents = -1;

    CacheProxy(HttpSource source, CacheWriter cache) {
        this.source = source;
        this.cache = cache;
    }

    void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    void handle(HttpRequest request, Socket socket) throws ProxyException, IOException {
        long length = startDownload();
        long offset = request.rangeOffset;
        HttpSource direct = null;
        if (!cache.isCompleted() && length > 0 && offset > cache.available() + length / 5) {
            // Far ahead of the download (a seek): that part comes straight from the origin, uncached.
            direct = new HttpSource(source.url, source.tracker);
            direct.open(offset);
        }
        try {
            OutputStream out = new BufferedOutputStream(socket.getOutputStream());
            out.write(headers(request, offset, length).getBytes("UTF-8"));
            byte[] buffer = new byte[8192];
            for (int n; (n = direct != null ? direct.read(buffer) : readCache(buffer, offset)) != -1; offset += n) {
                out.write(buffer, 0, n);
            }
            out.flush();
        } finally {
            if (direct != null) {
                direct.close();
            }
        }
    }

    void shutdown() {
        stopped = true;
        source.close();
        cache.close();
        synchronized (this) {
            notifyAll();
        }
    }

    /**
     * Starts (or after a failure restarts) the download at the end of the cache.
     *
     * @return the url's full length, or -1 if the origin did not tell it
     */
    private synchronized long startDownload() throws ProxyException, IOException {
        if (cache.isCompleted()) {
            return cache.available();
        }
        if (downloader == null || error != null) {
            source.open(cache.available());
            error = null;
            downloader = new Thread(new Runnable() {
                @Override
                public void run() {
                    download();
                }
            }, "ProxyCache-download");
            downloader.start();
        }
        return source.length();
    }

    private void download() {
        Exception failure = null;
        try {
            byte[] buffer = new byte[8192];
            for (int n = source.read(buffer); n != -1 && !stopped; n = source.read(buffer)) {
                cache.append(buffer, n);
                notifyProgress();
            }
            if (!stopped) {
                long length = source.length();
                if (length >= 0 && cache.available() != length) {
                    throw new IOException("Origin ended at " + cache.available() + " of " + length);
                }
                cache.complete();
                notifyProgress();
            }
        } catch (Exception e) {
            failure = e;
        } finally {
            // The error is set only after the source is closed, so a restart cannot lose its new connection.
            source.close();
            synchronized (this) {
                error = failure;
                notifyAll();
            }
        }
    }

    private void notifyProgress() throws IOException {
        long length = source.length();
        int percent = cache.isCompleted() ? 100 : length > 0 ? (int) (cache.available() * 100 / length) : 0;
        ProgressListener listener = this.listener;
        if (percent != percents && listener != null) {
            listener.onCacheUpdated(cache.file, source.url, percent);
        }
        percents = percent;
        synchronized (this) {
            notifyAll();
        }
    }

    /**
     * Waits until the cache holds bytes at offset.
     *
     * @return the count read, or -1 at the end of a complete cache
     */
    private synchronized int readCache(byte[] buffer, long offset) throws ProxyException, IOException {
        while (true) {
            int n = cache.read(buffer, offset, buffer.length);
            if (n > 0 || cache.isCompleted()) {
                return n;
            }
            if (stopped || error != null) {
                throw new ProxyException("Download of " + source.url + " ended", error);
            }
            try {
                wait(1000);
            } catch (InterruptedException e) {
                throw new ProxyException("Interrupted", e);
            }
        }
    }

    private String headers(HttpRequest request, long offset, long length) {
        StringBuilder sb = new StringBuilder(request.partial ? "HTTP/1.1 206 PARTIAL CONTENT\r\n" : "HTTP/1.1 200 OK\r\n");
        sb.append("Accept-Ranges: bytes\r\n");
        if (length >= 0) {
            sb.append("Content-Length: ").append(length - offset).append("\r\n");
            if (request.partial) {
                sb.append("Content-Range: bytes ").append(offset).append('-').append(length - 1).append('/').append(length).append("\r\n");
            }
        }
        if (source.mime() != null) {
            sb.append("Content-Type: ").append(source.mime()).append("\r\n");
        }
        return sb.append("Connection: close\r\n\r\n").toString();
    }
}
