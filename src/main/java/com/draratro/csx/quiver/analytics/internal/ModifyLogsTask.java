/*
 * Runs as a queued task that loads the stored logs for one tag, hands them to a caller-supplied
 * modifier, then writes the result back. Records the modifier removed are deleted, records past
 * the tag's stored-byte limit are deleted, and edited records are replaced. call() drives the
 * work, marking the shared state RUNNING and, through finish, DONE. If the tag is opted out, it
 * queues a RemoveAllLogsTask instead. The callback learns the outcome once finish runs.
 */
package com.draratro.csx.quiver.analytics.internal;

import com.draratro.csx.quiver.analytics.AnalyticsConfig;
import com.draratro.csx.quiver.analytics.AnalyticsLogger;
import com.draratro.csx.quiver.analytics.AnalyticsQueuedLog;
import com.draratro.csx.quiver.analytics.AnalyticsQueuedLogModifier;
import com.draratro.csx.quiver.analytics.AnalyticsTaskCallback;
import com.draratro.csx.quiver.analytics.exception.AnalyticsException;
import com.draratro.csx.quiver.analytics.exception.AnalyticsExecutionException;
import com.draratro.csx.quiver.analytics.internal.content.EncryptedLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class ModifyLogsTask implements QueuedTask
{
    private static final String logTag = TaskLogTag.class.getSimpleName();

    private final AnalyticsComponents analytics;
    private final String tag;
    private final AnalyticsQueuedLogModifier modifier;
    /**
     * Shared with the creator, so the task's progress is visible outside it; in this class only
     * call() and finish write it.
     */
    private final AtomicReference<TaskState> state;
    private AnalyticsTaskCallback callback;

    public ModifyLogsTask(AnalyticsComponents analytics, String tag, AnalyticsQueuedLogModifier modifier, AtomicReference<TaskState> state)
    {
        this.analytics = analytics;
        this.tag = tag;
        this.modifier = modifier;
        this.state = state;
    }

    /**
     * The id must parse as a decimal long, because wrappers carry it as the string form of the
     * stored id.
     */
    private EncryptedLog toContentLog(QueuedLogRecord r)
    {
        return new EncryptedLog()
            .setId(Long.parseLong(r.getRecordId()))
            .setContent(r.getContent())
            .setByteLength(r.getByteLength());
    }

    /**
     * The task leaves the queue and is set DONE before the callback runs, so the callback sees it
     * already finished; a null callback is skipped.
     */
    private void finish(AnalyticsException e)
    {
        analytics.getQueue().removeTask(this);
        state.set(TaskState.DONE);
        if (callback != null) {
            callback.onComplete(e);
        }
    }

    private void modifyLogs()
    {
        AnalyticsLogger.getInstance().debug(logTag, "Modifying all logs for tag, [%s].", tag);

        // Passing the largest long for both bounds puts no practical cap on the index or count
        // requested.
        long toIndex = Long.MAX_VALUE;
        long limit = Long.MAX_VALUE;

        List<EncryptedLog> queuedLogs = analytics.getContentStore().getLogs(tag, toIndex, limit);
        if (queuedLogs.size() == 0) {
            AnalyticsLogger.getInstance().verbose(logTag, "There were no records.");
            return;
        }

        List<AnalyticsQueuedLog> logs = new ArrayList<>();
        // The list is reversed in place before wrapping, so the modifier and the byte budget below
        // see the logs in the opposite order from the store's return.
        Collections.reverse(queuedLogs);
        for (EncryptedLog e: queuedLogs) {
            logs.add(new QueuedLogRecord(String.valueOf(e.getId()), e.getContent()));
        }

        modifier.modifyQueuedLogs(logs);

        List<EncryptedLog> destForPut = new ArrayList<>();
        List<EncryptedLog> srcForDelete = new ArrayList<>();
        AnalyticsConfig config = analytics.getConfigStore().getConfig(tag);
        long maxStoredByte = config.getMaxStoredBytes();
        long total = 0;
        // Byte budget example: with a limit of 100 and kept records of 40, 50 and 30 bytes, the
        // totals are 40, 90 and 120, so the third goes to destForPut; since totals only rise,
        // every later kept record goes too. Records that were removed add nothing to the total.
        for (AnalyticsQueuedLog log: logs) {
            QueuedLogRecord r = (QueuedLogRecord)log;
            if (r.isSent()) {
                destForPut.add(toContentLog(r));
                continue;
            }

            EncryptedLog e;
            if (config.isEncryptionEnabled()) {
                e = analytics.getContentStore().encrypt(tag, toContentLog(r));
            } else {
                e = toContentLog(r);
            }

            total += e.getByteLength();
            if (maxStoredByte < total) {
                destForPut.add(e);
                continue;
            }

            // Unmodified records within budget are left as stored; non-grown replacements are put
            // at the front, so they are applied before any grown ones.
            if (r.isModified()) {
                if (r.isGrown()) {
                    // grown logs are replaced last
                    srcForDelete.add(e);
                } else {
                    srcForDelete.add(0, e);
                }
            }
        }

        // Records that were removed and records over budget are deleted together in one call
        // before any replacement runs.
        analytics.getContentStore().removeLogs(tag, destForPut);

        for (EncryptedLog src: srcForDelete) {
            analytics.getContentStore().replaceLog(tag, src);
        }
    }

    /**
     * Returns this for chaining; finish reads the field, so set it before the task runs.
     */
    public ModifyLogsTask setCallback(AnalyticsTaskCallback cb)
    {
        this.callback = cb;
        return this;
    }

    @Override
    public Void call()
    {
        // Shutdown is only logged here; the task still runs to the end.
        if (analytics.isShutdown()) {
            AnalyticsLogger.getInstance().info(logTag, "Analytics got terminated before executing task but allowing to complete.");
        }

        state.set(TaskState.RUNNING);

        // remove all logs instead if opted-out with this task
        if (!analytics.getFlagRegistry().isEnabledFor(tag)) {
            AnalyticsLogger.getInstance().warn(logTag, "Cannot modify logs as Analytics has been opted out.");

            try {
                analytics.getQueue().submitTask(
                    new RemoveAllLogsTask(analytics, tag));
            } catch (AnalyticsException e) {
                AnalyticsLogger.getInstance().warn(logTag, "Tried to remove all logs since Analytics got opted-out but failed because instance got terminated in the meantime.");
                finish(e);
                // Rethrown after finish, so both the callback and the executor's Future see the
                // failure.
                throw e;
            }

            finish(null);
            return null;
        }

        AnalyticsException e = null;

        // An AnalyticsException is passed to the callback; any other runtime exception is passed
        // to it wrapped, and is then rethrown to the executor.
        try {
            // The AnalyticsException clause must come before the RuntimeException one:
            // AnalyticsException is unchecked, since submitTask throws it undeclared, so listed
            // after the broader clause it would not compile.
            modifyLogs();
        } catch (AnalyticsException ae) {
            e = ae;
            AnalyticsLogger.getInstance().error(logTag, "Error occurred during modify logs. " + e.getMessage());
        } catch (RuntimeException re) {
            AnalyticsLogger.getInstance().error(logTag, "Error occurred during modify logs. " + re.getMessage());
            finish(new AnalyticsExecutionException("Error occurred during modify logs.", re));
            throw re;
        }

        // Reached with e null on success, or after an AnalyticsException, which is reported only
        // through the callback and not rethrown.
        finish(e);
        return null;
    }
}
