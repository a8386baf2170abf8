/*
 * Thread factory for the long pool; names threads long--N from a counter incremented under the
 * ExecutorManager class lock.
 */
package com.quavovo.kushow.task;

import java.util.concurrent.ThreadFactory;

class LongThreadFactory implements ThreadFactory {

    final ExecutorManager manager;

    LongThreadFactory(ExecutorManager executorManager) {
        manager = executorManager;
    }

    @Override
    public Thread newThread(Runnable r) {
        synchronized (ExecutorManager.class) {
            return new Thread(r, "long--" + ExecutorManager.longThreadCount++);
        }
    }
}
