// Stand-in for the app's backend: a small working HTTP server (JDK com.sun.net.httpserver) on 127.0.0.1, port 80
// by default, answering the app's actions from the data it holds in memory (Store). The hosts file stubs/hosts
// (-Djdk.net.hosts.file) points the app's host names here.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Start with StandInServer.start() (port from -Dstubs.server.port, default 80; data file from
 * -Dstubs.server.data, none by default) or start(port, dataFile). Starting again returns the running one.
 * Each request line goes to the log unless -Dstubs.server.quiet=true; SMS codes always do.
 */
public final class StandInServer {
    private static StandInServer running;
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");
    /** Requests being answered (polled ones aside), and when the last one was answered (System.nanoTime). */
    private static final java.util.concurrent.atomic.AtomicInteger busy = new java.util.concurrent.atomic.AtomicInteger();
    private static volatile long lastAnswered;

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final int port;

    private StandInServer(HttpServer http, ExecutorService pool, Store store, int port) {
        this.http = http;
        this.pool = pool;
        this.store = store;
        this.port = port;
    }

    public static synchronized StandInServer start() {
        return start(Integer.getInteger("stubs.server.port", 80), System.getProperty("stubs.server.data"));
    }

    /** Starts the server (once: later calls return the running one). dataFile may be null. */
    public static synchronized StandInServer start(int port, String dataFile) {
        if (running != null) {
            return running;
        }
        Actions.install();
        try {
            Store store = Store.load(dataFile);
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "stand-in-server");
                t.setDaemon(true);
                return t;
            });
            StandInServer server = new StandInServer(http, pool, store, port);
            http.createContext("/", server::handle);
            http.setExecutor(pool);
            http.start();
            running = server;
            log("listening on 127.0.0.1:" + port + ", data " + (dataFile == null || dataFile.isEmpty() ? "empty" : "from " + dataFile)
                    + ", " + store.table("users").size() + " users");
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException("stand-in server could not start on 127.0.0.1:" + port
                    + " (is another server on that port?)", e);
        }
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running.pool.shutdownNow();
            running = null;
        }
    }

    /** The running server, or null. */
    public static synchronized StandInServer get() {
        return running;
    }

    public Store store() {
        return store;
    }

    public int port() {
        return port;
    }

    /** No request in hand and none answered in the last 150 ms: what the app asked has had time to come back. */
    public static boolean quiet() {
        return busy.get() == 0 && System.nanoTime() - lastAnswered > 150_000_000L;
    }

    public static void log(String message) {
        System.out.println("[stand-in server] " + message);
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        String what = ex.getRequestURI().getPath();
        boolean polled = false, counted = false;
        try {
            Req req = Req.read(ex);
            polled = Actions.POLLED.contains(Actions.describe(req));
            if (!polled) {
                busy.incrementAndGet();
                counted = true;
            }
            what = req.host + " " + Actions.describe(req);
            Actions.Action action = Actions.find(req);
            if (action != null) {
                synchronized (store) {
                    reply = Reply.of(action.run(req, store));
                }
            } else {
                byte[] file;
                synchronized (store) {
                    file = store.files.get(req.path);
                }
                reply = file != null ? Reply.bytes(200, contentType(req.path), file)
                        : Reply.bytes(404, "application/json; charset=utf-8",
                        ("{\"response_status\":{\"code\":404,\"error\":\"no such action or file: " + Actions.describe(req).replace("\"", "'")
                                + "\"}}").getBytes("UTF-8"));
            }
        } catch (Exception e) {
            log("failed on " + what + ": " + e);
            reply = Reply.error(500, "stand-in server error: " + e);
            reply = Reply.bytes(500, reply.type, reply.body);
        }
        // A resumed download ("Range: bytes=N-") gets the bytes from N, or 416 past the end, as a file server answers
        Matcher range = RANGE.matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
        long start = range.matches() ? Long.parseLong(range.group(1)) : -1;
        if (reply.status == 200 && start >= 0) {
            reply = reply.from(start);
        }
        if (!Boolean.getBoolean("stubs.server.quiet") && !polled || reply.status / 100 != 2) {
            log(ex.getRequestMethod() + " " + what + " -> " + reply.status);
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        reply.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
        try {
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        } finally {
            if (counted) {
                lastAnswered = System.nanoTime();
                busy.decrementAndGet();
            }
        }
    }

    static String contentType(String path) {
        String p = path.toLowerCase();
        return p.endsWith(".json") ? "application/json; charset=utf-8" : p.endsWith(".jpg") || p.endsWith(".jpeg") ? "image/jpeg"
                : p.endsWith(".png") ? "image/png" : p.endsWith(".mp4") ? "video/mp4" : p.endsWith(".mp3") ? "audio/mpeg"
                : p.endsWith(".html") ? "text/html; charset=utf-8" : p.endsWith(".txt") || p.endsWith(".lrc") ? "text/plain; charset=utf-8"
                : "application/octet-stream";
    }
}
