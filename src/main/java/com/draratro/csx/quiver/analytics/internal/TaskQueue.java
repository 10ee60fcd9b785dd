/*
 * Runs tasks one at a time in submission order on a single background thread, and keeps a list of
 * tasks submitted but not yet removed. A task takes itself off the list through removeTask when it
 * finishes, as ModifyLogsTask does. While terminated is true, submitTask refuses new tasks.
 */
package com.draratro.csx.quiver.analytics.internal;

import com.draratro.csx.quiver.analytics.AnalyticsLogger;
import com.draratro.csx.quiver.analytics.exception.AnalyticsIllegalStateException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class TaskQueue
{
    private static final String TAG = "t";

    private final Object lock = new Object();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final List<QueuedTask> tasks = new ArrayList<>();

    private boolean terminated = false;

    public void removeTask(final QueuedTask task) {
        synchronized (lock) {
            tasks.remove(task);
        }
    }

    /**
     * Get pending number of tasks.
     */
    public synchronized int getTaskCount() {
        // Counts tasks submitted and not yet removed, including a running task that has not yet
        // removed itself.
        synchronized (lock) {
            return tasks.size();
        }
    }

    public Future submitTask(final QueuedTask task)
    {
        synchronized (lock) {
            if (terminated) {
                AnalyticsLogger.getInstance().error(TAG, "Task queue got terminated. Could not queue task for background execution.");
                throw new AnalyticsIllegalStateException("Failed to execute task. Already terminated.");
            }

            // Submitting and adding under one lock means a task that starts at once and calls
            // removeTask blocks until it has been added, so it cannot be left on the list.
            Future future = executor.submit(task);
            tasks.add(task);
            return future;
        }
    }
}
