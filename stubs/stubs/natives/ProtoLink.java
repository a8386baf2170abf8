// Stand-in for the proto-jni native library: its link to the server (the stand-in server, over HTTP at the host
// the app names, POST /proto?action=proto.*), its session (the logged-in person), and its own thread, on which it
// talks to the server and calls back into ProtoInterface.callbackProto as native code does. The shadows of the
// JNI.pack classes (ShadowLoginJNI, ShadowUserInfoInterface, ShadowProtoInterface, ...) are built on it.
package stubs.natives;

import JNI.pack.ProtoInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ProtoLink {
    /** The server's port: -Dstubs.server.port, default 80. */
    public static final int PORT = Integer.getInteger("stubs.server.port", 80);

    private static final ExecutorService THREAD = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "proto-jni");
        t.setDaemon(true);
        return t;
    });
    private static final List<Poller> POLLERS = new CopyOnWriteArrayList<>();
    private static volatile String host;
    private static volatile JSONObject person;
    private static volatile String report = "";
    private static volatile boolean linked;
    private static volatile int epoch;
    /** Parts of the library that poll (IM, rooms): their start() adds their pollers when the link loads. */
    private static final String[] PARTS = {"stubs.natives.ShadowIMInterface", "stubs.natives.ShadowKRoomJNI"};

    static {
        for (String part : PARTS) {
            try {
                Class.forName(part).getMethod("start").invoke(null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("proto link: " + part, e);
            }
        }
    }

    private ProtoLink() {
    }

    /** Runs the task on the library's thread (errors are printed, as a native thread would log them). */
    public static void post(Runnable task) {
        THREAD.execute(() -> {
            try {
                task.run();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /** POSTs params to the server at host as the action; the JSON answer, or IOException when unreachable. */
    public static JSONObject call(String host, String action, Map<String, ?> params, int timeoutMs) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, ?> e : params.entrySet()) {
            form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http", host, PORT, "/proto?action=" + URLEncoder.encode(action, "UTF-8"))
                .openConnection();
        c.setConnectTimeout(timeoutMs);
        c.setReadTimeout(timeoutMs);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        int status = c.getResponseCode();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            byte[] buf = new byte[4096];
            for (int n; in != null && (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
        }
        String text = body.toString("UTF-8");
        if (status != 200) {
            throw new IOException("proto link: HTTP " + status + " " + text);
        }
        return JSON.parseObject(text);
    }

    /** A call in the session: the login host, uid and token added; null when not logged in. */
    public static JSONObject call(String action, Map<String, Object> params) throws IOException {
        JSONObject p = person;
        if (p == null) {
            return null;
        }
        Map<String, Object> all = new LinkedHashMap<>(params);
        all.put("uid", p.getIntValue("uid"));
        all.put("token", p.getString("token"));
        return call(host, action, all, 10000);
    }

    /**
     * Delivers {callback_type: type, ...body} to ProtoInterface.callbackProto, as native code does. Like the
     * library, it waits a little for the app's callback thread to be ready (callbackProto drops it before that).
     */
    public static void callback(int type, JSONObject body) {
        JSONObject message = new JSONObject(true);
        message.put("callback_type", type);
        message.putAll(body);
        try {
            ProtoInterface pi = ProtoInterface.getInstance();
            Field handler = ProtoInterface.class.getDeclaredField("callbackHandler");
            handler.setAccessible(true);
            for (int i = 0; i < 200 && handler.get(pi) == null; i++) {
                Thread.sleep(10);
            }
            Method m = ProtoInterface.class.getDeclaredMethod("callbackProto", String.class);
            m.setAccessible(true);
            m.invoke(pi, message.toJSONString());
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException("proto link: callback " + message, e);
        }
    }

    /** Counts logouts, so that a login answered after a later logout opens no session. */
    public static int epoch() {
        return epoch;
    }

    /** Opens the session unless a logout came since epoch was read; false then. */
    public static synchronized boolean openSession(String loginHost, JSONObject who, int sinceEpoch) {
        if (sinceEpoch != epoch) {
            return false;
        }
        host = loginHost;
        person = who;
        return true;
    }

    public static synchronized void closeSession() {
        epoch++;
        person = null;
    }

    /** The logged-in person (uid, token, nick, bind_mobile, mobile, bind_fb, fb_name, ...), or null. */
    public static JSONObject person() {
        return person;
    }

    public static boolean loggedIn() {
        return person != null;
    }

    public static int uid() {
        JSONObject p = person;
        return p == null ? 0 : p.getIntValue("uid");
    }

    public static String host() {
        return host;
    }

    public static void setReport(String text) {
        report = text;
    }

    public static String report() {
        return report;
    }

    /** A task run on the library's thread every intervalMs while the keep-live ticks (IM and rooms poll so). */
    public static void addPoller(long intervalMs, Runnable task) {
        POLLERS.add(new Poller(intervalMs, task));
    }

    /** One keep-live tick (ProtoInterface.keeplive, every 10 ms): runs the pollers that are due. */
    static void tick() {
        long now = System.currentTimeMillis();
        linked = true;
        for (Poller p : POLLERS) {
            if (now >= p.due && p.idle.compareAndSet(true, false)) {
                p.due = now + p.interval;
                post(() -> {
                    try {
                        p.task.run();
                    } finally {
                        p.idle.set(true);
                    }
                });
            }
        }
    }

    /** ProtoInterface.releaseKeepLive: the pollers stop until the keep-live ticks again. */
    static void release() {
        linked = false;
    }

    public static boolean linked() {
        return linked;
    }

    private static final class Poller {
        final long interval;
        final Runnable task;
        final AtomicBoolean idle = new AtomicBoolean(true);
        volatile long due;

        Poller(long interval, Runnable task) {
            this.interval = interval;
            this.task = task;
        }
    }
}
