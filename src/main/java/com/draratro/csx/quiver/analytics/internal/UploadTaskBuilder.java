/*
 * Turns one tag's stored logs into a queued task that sends them oldest first, in batches bounded
 * by count and bytes. build marks the shared state QUEUED and registers the task with the tracker.
 * When run, the task marks RUNNING and calls upload, then leaves the tag's queue, marks DONE,
 * reports to the callback and deregisters. upload loops through fetch, send and remove, so a
 * failed send leaves that batch and all later ones stored.
 */
package com.draratro.csx.quiver.analytics.internal;

import com.draratro.csx.quiver.analytics.AnalyticsConfig;
import com.draratro.csx.quiver.analytics.AnalyticsLogger;
import com.draratro.csx.quiver.analytics.AnalyticsTaskCallback;
import com.draratro.csx.quiver.analytics.exception.AnalyticsException;
import com.draratro.csx.quiver.analytics.exception.AnalyticsIllegalStateException;
import com.draratro.csx.quiver.analytics.internal.content.EncryptedLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Builds the task that uploads the stored logs of one tag, batch by batch, oldest first. A batch
 * leaves the store only once the server took it; an opted-out tag has its logs removed instead.
 */
public class UploadTaskBuilder {
    private static final String logTag = TaskLogTag.class.getSimpleName();

    private final AnalyticsComponents components;
    private final AtomicReference<TaskState> state;
    private final String tag;
    private final LogUploaderFactory uploaderFactory;

    public UploadTaskBuilder(AnalyticsComponents components, AtomicReference<TaskState> state, String tag,
            LogUploaderFactory uploaderFactory) {
        this.components = components;
        this.state = state;
        this.tag = tag;
        this.uploaderFactory = uploaderFactory;
    }

    private List<EncryptedLog> nextBatch(AnalyticsConfig config) {
        // Math.max keeps the fetch limit at one or more, so a batch size of zero or less still
        // fetches a log.
        List<EncryptedLog> stored = components.getContentStore().getOldestLogs(tag, Math.max(1, config.getBatchSize()));
        List<EncryptedLog> batch = new ArrayList<>();
        long bytes = 0;
        // Example with batchBytes 1000 and logs of 400, 400 and 300 bytes: the totals run 400,
        // then 800, then 1100, which exceeds the limit, so the batch holds the first two.
        for (EncryptedLog log : stored) {
            // The first log always goes, so one log larger than batchBytes cannot stop the upload.
            if (!batch.isEmpty() && bytes + log.getByteLength() > config.getBatchBytes()) {
                break;
            }
            bytes += log.getByteLength();
            batch.add(log);
        }
        return batch;
    }

    private void upload() {
        // An opted-out tag's logs are deleted rather than sent, and neither the config nor the
        // server is touched.
        if (!components.getFlagRegistry().isEnabledFor(tag)) {
            AnalyticsLogger.getInstance().warn(logTag, "Tag [%s] is opted out; removing its logs instead of uploading.", tag);
            components.getContentStore().removeAllLogs(tag);
            return;
        }
        AnalyticsConfig config = components.getConfigStore().getConfig(tag);
        // This is an AnalyticsException, so call reports it through the callback like a failed
        // upload.
        if (config.getServerUrl() == null) {
            throw new AnalyticsIllegalStateException("No server URL configured for tag, " + tag);
        }
        LogBatchCallback uploader = uploaderFactory.createUploader(components, config, components.getConnectionPool());
        List<EncryptedLog> batch = nextBatch(config);
        while (!batch.isEmpty()) {
            List<String> logs = new ArrayList<>();
            for (EncryptedLog log : batch) {
                logs.add(log.getContent());
            }
            // Throws on any refused or failed send, leaving the loop before this batch is removed.
            uploader.onBatchReady(logs);
            components.getContentStore().removeLogs(tag, batch);
            AnalyticsLogger.getInstance().debug(logTag, "Uploaded %d logs for tag, [%s].", batch.size(), tag);
            // Reads the store again, so the next batch starts after the logs just removed.
            batch = nextBatch(config);
        }
    }

    /**
     * The task counts as pending in the task tracker from now until it has run.
     */
    public QueuedTask build(final AnalyticsTaskCallback callback) {
        state.set(TaskState.QUEUED);
        QueuedTask task = new QueuedTask() {
            @Override
            public Void call() {
                state.set(TaskState.RUNNING);
                AnalyticsException error = null;
                try {
                    try {
                        upload();
                    } catch (AnalyticsException e) {
                        AnalyticsLogger.getInstance().warn(logTag, "Upload failed for tag, [%s]: %s", tag, e.getMessage());
                        error = e;
                    } finally {
                        // The finally makes the task leave its queue and reach DONE even when
                        // upload throws a non-Analytics exception; that exception then skips the
                        // callback.
                        components.getQueueRegistry().getQueue(tag).removeTask(this);
                        state.set(TaskState.DONE);
                    }
                    if (callback != null) {
                        callback.onComplete(error);
                    }
                } finally {
                    // Deregisters even if the callback throws, so getPendingCount stops counting
                    // the finished task.
                    components.getTaskTracker().taskFinished(this);
                }
                return null;
            }
        };
        // Registered before it is returned, so the pending count includes tasks still waiting in a
        // queue.
        components.getTaskTracker().taskStarted(task);
        return task;
    }
}
