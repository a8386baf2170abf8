/*
 * Thread factory for the download pool that names threads download--N, taking N from a counter
 * incremented under the ExecutorManager class lock.
 */
package com.quavovo.kushow.task;

import java.util.concurrent.ThreadFactory;

class DownloadThreadFactory implements ThreadFactory {

    final ExecutorManager manager;

    DownloadThreadFactory(ExecutorManager executorManager) {
        manager = executorManager;
    }

    @Override
    public Thread newThread(Runnable r) {
        synchronized (ExecutorManager.class) {
            return new Thread(r, "download--" + ExecutorManager.downloadThreadCount++);
        }
    }
}
