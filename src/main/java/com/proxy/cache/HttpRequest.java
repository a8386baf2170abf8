/*
 * Reads the request head line by line, stopping at the empty line or at the end of the stream. The
 * first GET line gives the decoded url. A line that matches the range pattern gives the offset and
 * marks the request partial.
 */
package com.proxy.cache;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A player's request to the proxy: "GET /<encoded url> HTTP/1.1", with an optional "Range: bytes=N-".
 */
final class HttpRequest {
    /**
     * Only the start of the range is captured: "Range: bytes=100-200" gives offset 100.
     */
    private static final Pattern RANGE = Pattern.compile("range:\\s*bytes=(\\d+)-", Pattern.CASE_INSENSITIVE);
    private static final Pattern GET = Pattern.compile("GET /(\\S*)");

    final String url;
    final long rangeOffset;
    final boolean partial;

    private HttpRequest(String url, long rangeOffset, boolean partial) {
        this.url = url;
        this.rangeOffset = rangeOffset;
        this.partial = partial;
    }

    /**
     * Reads the request head up to its empty line.
     */
    static HttpRequest read(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        String url = null;
        long offset = 0;
        boolean partial = false;
        // Stopping at the empty line keeps the reader from blocking on a body the player never
        // sends.
        for (String line = reader.readLine(); line != null && line.length() > 0; line = reader.readLine()) {
            Matcher get = GET.matcher(line);
            Matcher range = RANGE.matcher(line);
            // Only the first GET line counts; a later line that matches GET is tested against the
            // range pattern instead.
            if (url == null && get.find()) {
                url = URLDecoder.decode(get.group(1), "UTF-8");
            } else if (range.find()) {
                offset = Long.parseLong(range.group(1));
                partial = true;
            }
        }
        if (url == null) {
            throw new IOException("No GET line in request");
        }
        // With no Range line, the offset is 0 and partial is false.
        return new HttpRequest(url, offset, partial);
    }
}
