/*
 * Serves every request for one URL through a single shared CacheProxy, which reads via HttpSource
 * and writes through a CacheWriter to that URL's cache file. processRequest brackets each request
 * with ensureProxy and release, which share the session lock and clientCount, so the proxy lives
 * only while at least one request is in progress. Progress reports from the proxy reach
 * ListenerHandler, which posts them to the main looper and there calls every registered
 * ProgressListener.
 */
package com.proxy.cache;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import com.proxy.cache.file.CacheWriter;

final class CacheSession {
    private final String url;
    /**
     * Shared by all concurrent requests for this url; created and cleared only under the session
     * lock.
     */
    private volatile CacheProxy proxy;
    private final AtomicInteger clientCount = new AtomicInteger(0);
    private final CacheLayout config;
    private final ProgressListener dispatcher;
    private final List<ProgressListener> listeners = new CopyOnWriteArrayList<ProgressListener>();

    public CacheSession(String url, CacheLayout config) {
        this.url = Checks.checkNotNull(url);
        this.config = Checks.checkNotNull(config);
        this.dispatcher = new ListenerHandler(url, listeners);
    }

    /**
     * The count rises only after ensureProxy succeeds, under the same lock, so a finishing request
     * cannot shut the proxy down in between. release() in finally always balances it, even if
     * handle throws.
     */
    public void processRequest(HttpRequest request, Socket socket) throws ProxyException, IOException {
        ensureProxy();
        try {
            proxy.handle(request, socket);
        } finally {
            release();
        }
    }

    private synchronized void ensureProxy() throws ProxyException {
        // Reuses the live proxy or builds a new one; if creation throws, the count is not raised.
        proxy = proxy == null ? createProxy() : proxy;
        clientCount.incrementAndGet();
    }

    private synchronized void release() {
        // The last request to finish shuts the proxy down and drops it, so the next request builds
        // a fresh proxy, source and writer.
        if (clientCount.decrementAndGet() <= 0) {
            proxy.shutdown();
            proxy = null;
        }
    }

    public void addListener(ProgressListener listener) {
        // A listener already in the list is not added again.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ProgressListener listener) {
        listeners.remove(listener);
    }

    /**
     * Number of requests currently between ensureProxy and release.
     */
    public int getClientCount() {
        return clientCount.get();
    }

    private CacheProxy createProxy() throws ProxyException {
        HttpSource source = new HttpSource(url, config.tracker);
        CacheWriter writer = new CacheWriter(config.getCacheFile(url));
        CacheProxy newProxy = new CacheProxy(source, writer);
        newProxy.setListener(dispatcher);
        return newProxy;
    }

    /**
     * Moves progress callbacks from the proxy's thread onto the main looper before notifying
     * listeners.
     */
    private static final class ListenerHandler extends Handler implements ProgressListener {


        private final String url;
        private final List<ProgressListener> listeners;

        public ListenerHandler(String url, List<ProgressListener> listeners) {
            super(Looper.getMainLooper());
            this.url = url;
            this.listeners = listeners;
        }

        @Override
        public  void onCacheUpdated(File cacheFile, String url, int percentsAvailable) {
            // 转到主线程通知监听器
            Message message = obtainMessage();
            message.arg1 = percentsAvailable;
            message.obj = cacheFile;
            sendMessage(message);
        }

        @Override
        public void handleMessage(Message msg) {
            // This is the session's own copy-on-write list, so later adds and removes are seen,
            // and removal during the loop does not disturb it.
            for (ProgressListener listener : listeners) {
                listener.onCacheUpdated((File)msg.obj, url, msg.arg1);
            }
        }
    }
}
