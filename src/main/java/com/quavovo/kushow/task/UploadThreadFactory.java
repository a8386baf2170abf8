/*
 * Thread factory for the upload pool; names threads upload--N, taking N from the same counter as
 * the download factory, so the two share one sequence.
 */
package com.quavovo.kushow.task;

import java.util.concurrent.ThreadFactory;

class UploadThreadFactory implements ThreadFactory {

    final ExecutorManager manager;

    UploadThreadFactory(ExecutorManager executorManager) {
        manager = executorManager;
    }

    @Override
    public Thread newThread(Runnable r) {
        synchronized (ExecutorManager.class) {
            return new Thread(r, "upload--" + ExecutorManager.downloadThreadCount++);
        }
    }
}
