package com.proxy.cache;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.proxy.cache.file.CacheEvictionPolicy;
import com.proxy.cache.file.CacheIndex;
import com.proxy.cache.source.CacheSource;

/**
 * A local HTTP proxy on 127.0.0.1. A player asks it for a url; it streams the url while caching it on
 * disk, and a completely cached url is handed out as its file. The cache lives in
 * "video-cache" under java.io.tmpdir (the app's cache folder on Android).
 */
public class ProxyCache {
    private static final long MAX_CACHE_BYTES = 512L * 1024 * 1024;
    private static ProxyCache instance;

    private final Map<String, CacheSession> sessions = new ConcurrentHashMap<String, CacheSession>();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final CacheLayout config;
    private final ServerSocket serverSocket;

    public static synchronized ProxyCache getInstance() {
        if (instance == null) {
            instance = new ProxyCache(new File(System.getProperty("java.io.tmpdir"), "video-cache"));
        }
        return instance;
    }

    private ProxyCache(File cacheDir) {
        config = new CacheLayout(cacheDir, new CacheEvictionPolicy(), new CacheIndex(MAX_CACHE_BYTES), new CacheSource());
        try {
            serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the cache proxy", e);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                acceptClients();
            }
        });
    }

    /**
     * @return a "file://" url of the complete cache file, else the proxy's url for url
     */
    public String getProxyUrl(String url) {
        File file = config.getCacheFile(url);
        if (file.exists()) {
            config.evictor.touch(file);
            return "file://" + file.getAbsolutePath();
        }
        try {
            return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return url if the proxy is caching it right now (so its progress can be followed), else null
     */
    public String getCachedUrl(String url) {
        CacheSession session = sessions.get(url);
        return session != null && session.getClientCount() > 0 ? url : null;
    }

    public void register(ProgressListener listener, String url) {
        getSession(url).addListener(listener);
    }

    public void unregister(ProgressListener listener) {
        for (CacheSession session : sessions.values()) {
            session.removeListener(listener);
        }
    }

    /**
     * Stops telling listener about url, once the download it waited for is done.
     */
    public void finishTask(ProgressListener listener, String url) {
        getSession(url).removeListener(listener);
    }

    private synchronized CacheSession getSession(String url) {
        CacheSession session = sessions.get(url);
        if (session == null) {
            session = new CacheSession(url, config);
            sessions.put(url, session);
        }
        return session;
    }

    private void acceptClients() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void serve(Socket socket) {
        String url = null;
        try {
            HttpRequest request = HttpRequest.read(socket.getInputStream());
            url = request.url;
            getSession(url).processRequest(request, socket);
        } catch (ProxyException e) {
            e.printStackTrace();
        } catch (IOException e) {
            // A player closing the connection early (after a seek, say) lands here too.
            e.printStackTrace();
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (url != null) {
                config.evictor.touch(config.getCacheFile(url));
            }
        }
    }
}
