/*
 * Clears every stored log of one tag as a queued task. It then takes itself off the queue and
 * reports the outcome to an optional callback.
 */
package com.draratro.csx.quiver.analytics.internal;

import com.draratro.csx.quiver.analytics.AnalyticsLogger;
import com.draratro.csx.quiver.analytics.AnalyticsTaskCallback;
import com.draratro.csx.quiver.analytics.exception.AnalyticsException;

/**
 * Removes every stored log of one tag.
 */
public class RemoveAllLogsTask implements QueuedTask {
    private static final String logTag = TaskLogTag.class.getSimpleName();

    private final AnalyticsComponents analytics;
    private final String tag;
    private AnalyticsTaskCallback callback;

    public RemoveAllLogsTask(AnalyticsComponents analytics, String tag) {
        this.analytics = analytics;
        this.tag = tag;
    }

    /**
     * Returns this so the callback can be chained onto the constructor call.
     */
    public RemoveAllLogsTask setCallback(AnalyticsTaskCallback cb) {
        this.callback = cb;
        return this;
    }

    @Override
    public Void call() {
        AnalyticsException e = null;
        try {
            AnalyticsLogger.getInstance().debug(logTag, "Removing all logs for tag, [%s].", tag);
            analytics.getContentStore().removeAllLogs(tag);
        } catch (AnalyticsException ae) {
            e = ae;
        } finally {
            // Runs in finally, so the task leaves the queue even when the removal throws something
            // other than an AnalyticsException.
            analytics.getQueue().removeTask(this);
        }
        // The callback gets null after a successful removal or the caught AnalyticsException;
        // other exceptions skip it.
        if (callback != null) {
            callback.onComplete(e);
        }
        return null;
    }
}
