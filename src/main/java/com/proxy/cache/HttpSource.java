package com.proxy.cache;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.proxy.cache.source.CacheSource;

/**
 * Reads a url from its origin server, from a given offset. The length and mime type it reports are
 * kept in the tracker.
 */
final class HttpSource {
    final String url;
    final CacheSource tracker;
    private volatile HttpURLConnection connection;
    private InputStream input;

    HttpSource(String url, CacheSource tracker) {
        this.url = url;
        this.tracker = tracker;
    }

    void open(long offset) throws ProxyException {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(40000);
            if (offset > 0) {
                conn.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            connection = conn;
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new ProxyException("Response " + code + " for " + url);
            }
            input = new BufferedInputStream(conn.getInputStream());
            // A server that ignores the range sends the whole file, so its head is skipped here.
            for (long left = code == HttpURLConnection.HTTP_OK ? offset : 0; left > 0; ) {
                long skipped = input.skip(left);
                if (skipped <= 0) {
                    throw new ProxyException("Cannot skip to " + offset + " in " + url);
                }
                left -= skipped;
            }
            long length = conn.getContentLengthLong();
            if (length >= 0 && code == HttpURLConnection.HTTP_PARTIAL) {
                length += offset;
            }
            tracker.put(url, length, conn.getContentType());
        } catch (IOException e) {
            throw new ProxyException("Cannot open " + url, e);
        }
    }

    /**
     * @return the full length of the url, or -1 if unknown
     */
    long length() {
        return tracker.length(url);
    }

    String mime() {
        return tracker.mime(url);
    }

    int read(byte[] buffer) throws IOException {
        return input.read(buffer);
    }

    void close() {
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
        }
    }
}
