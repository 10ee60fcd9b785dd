/*
 * Runs work off the caller's thread. scheduleTask defers a runnable on one shared Timer.
 * executeTask hands a task to the context's executor, or starts a fresh thread when the context
 * has none.
 */
package com.draratro.mexi.orb.client;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

final class ThreadingUtil {
    private static final String logTag = ThreadingUtil.class.getSimpleName();
    private static Timer timer = new Timer();

    static void scheduleTask(final Runnable runnable, final int timeoutMillis) {
        // Zero is rejected as well as negative values, so a call with 0 throws here instead of
        // running the task at once.
        if (timeoutMillis <= 0) {
            throw new IllegalArgumentException("Minus timeout is not allowed.");
        }

        final TimerTask task = new TimerTask() {

            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (RuntimeException e) {
                    OrbLogger.error(logTag, "Scheduled task failed: " + e);
                }
            }
        };
        timer.schedule(task, timeoutMillis);
    }

    static void runInNewThread(Runnable task) {
        new Thread(task).start();
    }

    static void executeTask(PeerContext context, Runnable task) {
        final Executor executor = context.getExecutor();
        if (executor != null) {
            try {
                executor.execute(task);
            } catch (RejectedExecutionException e) {
                OrbLogger.error(logTag, "Rejected to execute task on the executor");
            }
        } else {
            runInNewThread(task);
        }
    }
}
