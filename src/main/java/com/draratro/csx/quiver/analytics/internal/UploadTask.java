package com.draratro.csx.quiver.analytics.internal;

import com.draratro.csx.quiver.analytics.AnalyticsTaskCallback;
import com.draratro.csx.quiver.analytics.exception.AnalyticsException;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A Callable that sends an upload to the task queue the registry keeps for this tag. call() builds
 * the real task with UploadTaskBuilder, passing the shared state reference and the callback, so
 * setCallback must run before call(). The tracker is told this task finished whether or not
 * submission worked.
 */
public class UploadTask implements Callable<Void> {
    private final AnalyticsComponents components;
    private final AtomicReference<TaskState> state;
    private final String tag;
    private AnalyticsTaskCallback callback;

    public UploadTask(AnalyticsComponents components,
                      AtomicReference<TaskState> state,
                      String tag) {
        this.components = components;
        this.state = state;
        this.tag = tag;
    }

    /**
     * Marks the shared state DONE and passes the error to the callback, if one is set. Reading the
     * field into a local first keeps the null check and the call on the same value.
     */
    private void handleFailure(AnalyticsException e) {
        state.set(TaskState.DONE);
        AnalyticsTaskCallback callback = this.callback;
        if (callback != null) {
            callback.onComplete(e);
        }
    }

    /*
     * Sets the callback for this upload.
     */
    public UploadTask setCallback(AnalyticsTaskCallback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public Void call() {
        try {
            components.getQueueRegistry()
                    .getQueue(tag)
                    .submitTask(new UploadTaskBuilder(
                            components,
                            state,
                            tag,
                            new LogUploaderFactory())
                            .build(callback));

        } catch (AnalyticsException e) {
            handleFailure(e);
            // Rethrown so the caller of call() also sees the failure. Other exception types skip
            // handleFailure and leave the state unchanged.
            throw e;
        } finally {
            // Mark this task as finished in the tracker.
            components.getTaskTracker().taskFinished(this);
        }
        return null;
    }
}
