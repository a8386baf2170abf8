package com.proxy.cache.source;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Remembers the length and mime type that the origin reported for each url.
 */
public class CacheSource {
    private final Map<String, Info> infos = new ConcurrentHashMap<String, Info>();

    public void put(String url, long length, String mime) {
        infos.put(url, new Info(length, mime));
    }

    /**
     * @return the length in bytes, or -1 if unknown
     */
    public long length(String url) {
        Info info = infos.get(url);
        return info == null ? -1 : info.length;
    }

    public String mime(String url) {
        Info info = infos.get(url);
        return info == null ? null : info.mime;
    }

    private static final class Info {
        final long length;
        final String mime;

        Info(long length, String mime) {
            this.length = length;
            this.mime = mime;
        }
    }
}
