package com.draratro.csx.quiver.analytics.internal;

import com.draratro.csx.quiver.analytics.AnalyticsLogger;

import java.util.HashMap;

/**
 * One TaskQueue per tag. It is created on first request and never removed.
 */
public class DispatcherQueueRegistry {
    private final HashMap queues;

    private static final String TAG = "i";
    private final Object lock;

    public DispatcherQueueRegistry() {
        this.queues = new HashMap();
        this.lock = new Object();
    }

    /**
     * Returns the queue for a tag, creating it if needed.
     *
     * @param tag The tag used to create a queue.
     * @return A queue.
     */
    public TaskQueue getQueue(String tag) {
        // Lookup and creation share one lock, so two threads asking for a new tag get the same
        // queue.
        synchronized (lock) {
            TaskQueue queue = (TaskQueue) queues.get(tag);
            if (queue == null) {
                AnalyticsLogger.getInstance().debug(TAG, "Creating new dispatcher queue for tag, %s", tag);
                queue = new TaskQueue();
                queues.put(tag, queue);
            }
            return queue;
        }
    }
}
