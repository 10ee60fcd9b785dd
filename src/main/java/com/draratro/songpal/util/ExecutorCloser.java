package com.draratro.songpal.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Shuts an executor down, giving its running tasks a limited time to end.
 */
public final class ExecutorCloser {

    private static final String TAG = ExecutorCloser.class.getSimpleName();

    private ExecutorCloser() {
    }

    /**
     * Stops taking tasks, waits up to timeoutMillis for the running ones, then interrupts them.
     * A null executor is ignored.
     */
    public static void close(ExecutorService executor, long timeoutMillis) {
        if (executor == null) {
            return;
        }
        executor.shutdown();
        try {
            if (!executor.awaitTermination(timeoutMillis, TimeUnit.MILLISECONDS)) {
                executor.shutdownNow();
            }
        } catch (InterruptedException e) {
            SpLog.warn(TAG, "Interrupted while closing executor");
            executor.shutdownNow();
            Thread.currentThread().interrupt();
        }
    }
}
