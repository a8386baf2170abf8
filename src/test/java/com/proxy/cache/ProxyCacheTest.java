/*
 * Starts a local HTTP origin serving 300 KB of seeded random bytes and fetches it once through
 * ProxyCache. It then checks that later requests come from disk: as a file URL, or as a ranged 206
 * answer through the proxy. The origin counts its hits, so any second trip to the network would
 * fail the test. Progress reports go to the main looper, and the test drains that looper before it
 * reads the final percent.
 */
package com.proxy.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Serves a url from a local origin through the proxy, the way the video view asks for it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, manifest = Config.NONE)
public class ProxyCacheTest {

    @Test
    public void servesUrlThroughProxyAndCachesIt() throws Exception {
        // 307,200 bytes, far more than one 8192-byte read in get(). Seed 7 gives the same bytes on
        // every run.
        final byte[] video = new byte[300 * 1024];
        new Random(7).nextBytes(video);
        final AtomicInteger originHits = new AtomicInteger();
        // Port 0 lets the system pick a free port, which the url below reads back.
        HttpServer origin = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        origin.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                originHits.incrementAndGet();
                exchange.getResponseHeaders().set("Content-Type", "video/mp4");
                exchange.sendResponseHeaders(200, video.length);
                OutputStream out = exchange.getResponseBody();
                out.write(video);
                out.close();
            }
        });
        origin.start();
        try {
            // The nanoTime query makes the url new on each run, so a cache file from an earlier
            // run cannot answer the first request.
            String url = "http://127.0.0.1:" + origin.getAddress().getPort() + "/v.mp4?vid=" + System.nanoTime();
            // A one-slot array so the listener can write to it; -1 means no progress has been
            // reported yet.
            final int[] percent = { -1 };
            ProxyCache.getInstance().register(new ProgressListener() {
                @Override
                public void onCacheUpdated(File cacheFile, String url, int percentsAvailable) {
                    percent[0] = percentsAvailable;
                }
            }, url);

            String proxyUrl = ProxyCache.getInstance().getProxyUrl(url);
            assertTrue(proxyUrl, proxyUrl.startsWith("http://127.0.0.1:"));
            // The first fetch goes through the proxy, fills the cache and must return every byte
            // with status 200.
            assertArrayEquals(video, get(proxyUrl, null, 200));

            // The next request is answered from the disk: as a file, or through the proxy with a range.
            String cachedUrl = ProxyCache.getInstance().getProxyUrl(url);
            assertTrue(cachedUrl, cachedUrl.startsWith("file://"));
            File file = new File(cachedUrl.substring("file://".length()));
            assertArrayEquals(video, Files.readAllBytes(file.toPath()));
            // From offset 1000 to the end, 307,200 minus 1,000 is 306,200 bytes, served with
            // status 206.
            assertArrayEquals(Arrays.copyOfRange(video, 1000, video.length), get(proxyUrl, "bytes=1000-", 206));
            // A single origin hit proves the file URL and the ranged request were both answered
            // from the cache.
            assertEquals(1, originHits.get());

            // Runs the progress callbacks posted to the main looper; before this, percent may
            // still hold an older value.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(100, percent[0]);
            // Removes the cache file so it does not outlive this run.
            file.delete();
        } finally {
            origin.stop(0);
        }
    }

    private static byte[] get(String url, String range, int expectedCode) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (range != null) {
            connection.setRequestProperty("Range", range);
        }
        // Checks the status before reading, so a wrong code fails before the body is read. The
        // loop then reads until end of stream.
        assertEquals(expectedCode, connection.getResponseCode());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = connection.getInputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }
}
