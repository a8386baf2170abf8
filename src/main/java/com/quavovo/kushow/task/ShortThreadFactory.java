/*
 * Thread factory for the short pool; names threads short--N from a counter incremented under the
 * ExecutorManager class lock.
 */
package com.quavovo.kushow.task;

import java.util.concurrent.ThreadFactory;

class ShortThreadFactory implements ThreadFactory {

    final ExecutorManager manager;

    ShortThreadFactory(ExecutorManager executorManager) {
        manager = executorManager;
    }

    @Override
    public Thread newThread(Runnable r) {
        synchronized (ExecutorManager.class) {
            return new Thread(r, "short--" + ExecutorManager.shortThreadCount++);
        }
    }
}
