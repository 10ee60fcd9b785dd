package com.draratro.csx.bda.optingmanager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Thread Pool for Executing http request task.
 */
class HttpRequestThreadPool {

    private static final String logTag = "HttpRequestThreadPool";

    /**
     * A single thread, so tasks run one at a time in submission order. It is null before start()
     * and after shutdown().
     */
    volatile ExecutorService executor;

    public HttpRequestThreadPool() {
    }

    /**
     * This method starts thread pool for http request task.
     */
    public synchronized void start() {
        if (null == executor) {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    /**
     * This method shutdown thread pool.
     * @throws InterruptedException when interruption occurs during await thread shutdown.
     */
    public synchronized void shutdown() throws InterruptedException {

        if (null == executor) {
            return;
        }
        executor.shutdown();
        boolean normal = false;
        do {
            try {
                normal = executor.awaitTermination(250, TimeUnit.MILLISECONDS);
            } catch (InterruptedException ex) {
                OptingManagerLogger.getLogger().error(logTag, "Interruption occurs during await thread shutdown", ex);
                executor = null;
                throw ex;
            }
        } while (! normal);
        executor = null;
    }

    /**
     * This method submits the task to thread pool, starting the pool if needed.
     */
    public synchronized <T> void submit(OptingManagerTask<T> task) {
        // Creates a new executor if shutdown() ran earlier.
        start();
        executor.submit(task);
    }
}
