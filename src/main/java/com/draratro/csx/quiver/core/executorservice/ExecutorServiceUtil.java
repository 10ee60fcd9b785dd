/*
 * Creates a thread pool over the caller's work queue, using the shared default core and maximum
 * sizes. Idle threads above the core count end after one second.
 */
package com.draratro.csx.quiver.core.executorservice;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExecutorServiceUtil {
    public static ExecutorService newThreadPoolExecutor(BlockingQueue<Runnable> workQueue) {
        return new ThreadPoolExecutor(ExecutorServiceConstants.Defaults.corePoolSize, ExecutorServiceConstants.Defaults.maxPoolSize, 1L, TimeUnit.SECONDS, workQueue);
    }
}
