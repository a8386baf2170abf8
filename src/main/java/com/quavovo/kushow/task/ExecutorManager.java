/*
 * Lazily created singleton that owns five thread pools, each with its own thread factory. Callers
 * reach the short and long pools through execute methods and the upload pool through submitUpload.
 * The two download pools are handed out as raw ExecutorService objects. The factories increment
 * the static counters under the class lock, so thread name numbers do not repeat.
 */
package com.quavovo.kushow.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExecutorManager {

    private static volatile ExecutorManager instance;

    static int shortThreadCount = 0;
    static int longThreadCount = 0;
    static int downloadThreadCount = 0;
    static int mvThreadCount = 0;

    /**
     * No core threads and a SynchronousQueue: each task goes to an idle thread or to a new one,
     * with no upper bound; idle threads exit after 60 seconds.
     */
    private final ExecutorService shortExecutor = new ThreadPoolExecutor(
            0,
            Integer.MAX_VALUE,
            60,
            TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>(),
            new ShortThreadFactory(this)
    );

    /**
     * Four core threads; extra threads up to ten are added only once the ten-slot queue is full,
     * and beyond that the oldest queued task is dropped.
     */
    private final ExecutorService longExecutor = new ThreadPoolExecutor(
            4,
            10,
            60,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(10),
            new LongThreadFactory(this),
            new ThreadPoolExecutor.DiscardOldestPolicy()
    );

    /**
     * Same shape with two core and eight maximum threads; with eight busy and ten queued, the
     * oldest queued download is discarded.
     */
    private final ExecutorService downloadExecutor = new ThreadPoolExecutor(
            2,
            8,
            60,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(10),
            new DownloadThreadFactory(this),
            new ThreadPoolExecutor.DiscardOldestPolicy()
    );

    /**
     * With zero core threads, one thread starts for the first task, and more are added only once
     * 20 tasks are queued.
     */
    private final ExecutorService mvDownloadExecutor = new ThreadPoolExecutor(
            0,
            8,
            60,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(20),
            new MvDownloadThreadFactory(this),
            new ThreadPoolExecutor.DiscardOldestPolicy()
    );

    /**
     * at most one upload thread runs; later uploads wait in an unbounded queue.
     */
    private final ExecutorService uploadExecutor = new ThreadPoolExecutor(
            0,
            1,
            60,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(),
            new UploadThreadFactory(this),
            new ThreadPoolExecutor.DiscardOldestPolicy()
    );

    /**
     * Double-checked locking on the volatile field creates a single instance even when first
     * called from several threads.
     */
    public static ExecutorManager getInstance() {
        if (instance == null) {
            synchronized (ExecutorManager.class) {
                if (instance == null) {
                    instance = new ExecutorManager();
                }
            }
        }
        return instance;
    }

    private ExecutorManager() {
    }

    public ExecutorService getDownloadExecutor() {
        return downloadExecutor;
    }

    public ExecutorService getMvDownloadExecutor() {
        return mvDownloadExecutor;
    }

    public void executeShort(Runnable task) {
        shortExecutor.execute(task);
    }

    public void executeLong(Runnable task) {
        longExecutor.execute(task);
    }

    /**
     * Returns the Future so a caller can wait for or cancel the upload.
     */
    public Future submitUpload(Runnable task) {
        return uploadExecutor.submit(task);
    }
}
