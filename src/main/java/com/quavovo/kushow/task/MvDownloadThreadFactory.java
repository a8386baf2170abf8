/*
 * Thread factory for the mv download pool; names threads download--mv--N from its own counter,
 * incremented under the ExecutorManager class lock.
 */
package com.quavovo.kushow.task;

import java.util.concurrent.ThreadFactory;

class MvDownloadThreadFactory implements ThreadFactory {

    final ExecutorManager manager;

    MvDownloadThreadFactory(ExecutorManager executorManager) {
        manager = executorManager;
    }

    @Override
    public Thread newThread(Runnable r) {
        synchronized (ExecutorManager.class) {
            return new Thread(r, "download--mv--" + ExecutorManager.mvThreadCount++);
        }
    }
}
