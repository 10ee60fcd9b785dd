/*
 * Holds the process's single analytics instance, whose shared AnalyticsComponents (config store,
 * opt-in flags, task tracker, log store, queue registry, task queue and connection pool) exist
 * only after init. Every public method except init, isTerminated and hasPendingTasks goes through
 * components(), so calling one first throws AnalyticsIllegalStateException. Loggers and
 * Dispatchers capture that components object and submit tasks to its TaskQueue. StoreLogTask reads
 * the config store and the opt-in flag when it runs, not when it is submitted, so reset and
 * disableLogGroup also reach stores already waiting in the queue.
 */
package com.draratro.csx.quiver.analytics;

import android.content.Context;

import com.draratro.csx.quiver.analytics.exception.AnalyticsIllegalArgumentException;
import com.draratro.csx.quiver.analytics.exception.AnalyticsIllegalStateException;
import com.draratro.csx.quiver.analytics.internal.AnalyticsComponents;
import com.draratro.csx.quiver.analytics.internal.AnalyticsConfigStore;
import com.draratro.csx.quiver.analytics.internal.AnalyticsConstants;
import com.draratro.csx.quiver.analytics.internal.DispatcherQueueRegistry;
import com.draratro.csx.quiver.analytics.internal.FlagRegistry;
import com.draratro.csx.quiver.analytics.internal.KeyStoreHelper;
import com.draratro.csx.quiver.analytics.internal.LogEncryptor;
import com.draratro.csx.quiver.analytics.internal.ModifyLogsTask;
import com.draratro.csx.quiver.analytics.internal.QueuedTask;
import com.draratro.csx.quiver.analytics.internal.RemoveAllLogsTask;
import com.draratro.csx.quiver.analytics.internal.TaskQueue;
import com.draratro.csx.quiver.analytics.internal.TaskState;
import com.draratro.csx.quiver.analytics.internal.TaskTracker;
import com.draratro.csx.quiver.analytics.internal.UploadTask;
import com.draratro.csx.quiver.analytics.internal.content.ContentStore;
import com.draratro.csx.quiver.analytics.internal.content.EncryptedLog;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.ConnectionPool;

/**
 * Process-wide analytics: logs are stored by log group (tag) in a database and uploaded in
 * batches when the group's dispatcher is asked to. All storing and modifying runs
 * in order on one background queue; the instance is terminated until init.
 */
public final class Analytics {

    private static final String TAG = "Analytics";

    private static final String DEFAULT_TAG = "default";

    /**
     * Created eagerly at class load; its components stay null until init, so the instance is
     * usable but terminated.
     */
    private static final Analytics INSTANCE = new Analytics();

    /**
     * Null means terminated; guarded by this object's monitor in every synchronized method, while
     * Logger, Dispatcher and the tasks use their own captured reference without that lock.
     */
    private AnalyticsComponents components;

    private Analytics() {
    }

    public static Analytics getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isTerminated() {
        return components == null;
    }

    /**
     * Opens the log store and starts the background queue. Does nothing when already initialized.
     */
    public synchronized void init(Context context) {
        // A second init keeps the existing components, so the context passed on that call is
        // ignored.
        if (!isTerminated()) {
            return;
        }
        // The content store is given the application context rather than the caller's context, so
        // it is not tied to one activity.
        components = new AnalyticsComponents()
                .setConfigStore(new AnalyticsConfigStore(DEFAULT_TAG))
                .setFlagRegistry(new FlagRegistry(DEFAULT_TAG))
                .setTaskTracker(new TaskTracker())
                .setContentStore(new ContentStore(context.getApplicationContext(),
                        new LogEncryptor(new KeyStoreHelper())))
                .setQueueRegistry(new DispatcherQueueRegistry())
                .setQueue(new TaskQueue())
                .setConnectionPool(new ConnectionPool());
        AnalyticsLogger.getInstance().info(TAG, "Analytics %s initialized (dispatcher %s).",
                AnalyticsVersion.getVersion(), AnalyticsConstants.VERSION);
    }

    /**
     * Throws instead of returning null, so a call before init fails here rather than with a
     * NullPointerException deeper in.
     */
    private AnalyticsComponents components() {
        if (components == null) {
            throw new AnalyticsIllegalStateException("Analytics is not initialized.");
        }
        return components;
    }

    /**
     * Rejects null and the empty string only; a tag of spaces passes.
     */
    private static void checkTag(String tag) {
        if (tag == null || tag.isEmpty()) {
            throw new AnalyticsIllegalArgumentException("Log group tag must not be empty.");
        }
    }

    /**
     * A copy of the default config the groups start from.
     */
    public synchronized AnalyticsConfig getConfig() {
        return components().getConfigStore().getDefaultConfig();
    }

    /**
     * A copy of the config of a log group; a group never configured gets the default settings.
     */
    public synchronized AnalyticsConfig getLogGroupConfig(String tag) {
        checkTag(tag);
        return components().getConfigStore().getConfig(tag);
    }

    /**
     * Stores the config under its tag.
     */
    public synchronized void configure(AnalyticsConfig config) {
        components().getConfigStore().setConfig(config);
    }

    /**
     * Drops every group config; the default config and the stored logs stay.
     */
    public synchronized void reset() {
        // Swaps in a fresh store rather than editing the old one; Loggers and Dispatchers already
        // handed out share this components object, so tasks that run after the swap read the new
        // store.
        AnalyticsComponents c = components();
        // Read before the replacement so the default settings carry over into the new store.
        AnalyticsConfig base = c.getConfigStore().getDefaultConfig();
        AnalyticsConfigStore store = new AnalyticsConfigStore(DEFAULT_TAG);
        store.setConfig(base);
        c.setConfigStore(store);
    }

    public synchronized void enableLogGroup(String tag) {
        checkTag(tag);
        components().getFlagRegistry().setFlag(tag, Boolean.TRUE);
    }

    /**
     * Opts the group out: its stored logs are removed and new ones are not kept.
     */
    public synchronized void disableLogGroup(String tag) {
        checkTag(tag);
        AnalyticsComponents c = components();
        // The flag is cleared before the removal is queued, so StoreLogTasks still waiting in the
        // queue see it when they run and drop their logs instead of storing them after the
        // removal.
        c.getFlagRegistry().setFlag(tag, Boolean.FALSE);
        c.getQueue().submitTask(new RemoveAllLogsTask(c, tag));
    }

    /**
     * Returns a new Logger each call; it does not check for termination again when its methods are
     * used later.
     */
    public synchronized Logger getLogger(String tag) {
        checkTag(tag);
        return new Logger(components(), tag);
    }

    public synchronized Dispatcher getDispatcher(String tag) {
        checkTag(tag);
        return new Dispatcher(components(), tag);
    }

    /**
     * True while stores, changes or uploads are queued or running.
     */
    public synchronized boolean hasPendingTasks() {
        if (components == null) {
            return false;
        }
        // The queue count covers waiting stores and changes; the tracker count covers uploads from
        // the moment dispatch registers them.
        return components.getQueue().getTaskCount() > 0 || components.getTaskTracker().getPendingCount() > 0;
    }

    /**
     * Stores, changes and clears the logs of one group, in order, in the background.
     */
    public static final class Logger {
        private final AnalyticsComponents components;
        private final String tag;

        Logger(AnalyticsComponents components, String tag) {
            this.components = components;
            this.tag = tag;
        }

        public void log(final String log, final AnalyticsTaskCallback callback) {
            // The callback may be null; StoreLogTask only calls it when set.
            components.getQueue().submitTask(new StoreLogTask(components, tag, log, callback));
        }

        public void modify(AnalyticsQueuedLogModifier modifier, AnalyticsTaskCallback callback) {
            // The modify task starts in the QUEUED state and reports through the callback once it
            // runs.
            components.getQueue().submitTask(new ModifyLogsTask(components, tag, modifier,
                    new AtomicReference<>(TaskState.QUEUED)).setCallback(callback));
        }

        public void clear(AnalyticsTaskCallback callback) {
            components.getQueue().submitTask(new RemoveAllLogsTask(components, tag).setCallback(callback));
        }
    }

    /**
     * Uploads the stored logs of one group.
     */
    public static final class Dispatcher {
        private final AnalyticsComponents components;
        private final String tag;

        Dispatcher(AnalyticsComponents components, String tag) {
            this.components = components;
            this.tag = tag;
        }

        /**
         * Queued behind the logs stored before it, so they are part of this upload.
         */
        public void dispatch(AnalyticsTaskCallback callback) {
            // The upload starts in the READY state, while the modify task in Logger starts in
            // QUEUED.
            final UploadTask upload = new UploadTask(components, new AtomicReference<>(TaskState.READY), tag)
                    .setCallback(callback);
            // Registered before submitting, so hasPendingTasks is already true when dispatch
            // returns, even while the upload still waits behind earlier tasks.
            components.getTaskTracker().taskStarted(upload);
            try {
                // Wrapping the upload in a QueuedTask puts it in line on the same queue as the
                // stores, which is what keeps earlier logs ahead of it.
                components.getQueue().submitTask(new QueuedTask() {
                    @Override
                    public Void call() {
                        try {
                            upload.call();
                        } finally {
                            // Here this is the anonymous wrapper, not the upload; the finally
                            // takes it off the queue even when the upload throws.
                            components.getQueue().removeTask(this);
                        }
                        return null;
                    }
                });
            } catch (RuntimeException e) {
                // Undoes the registration when submitting fails, so a rejected upload does not
                // keep hasPendingTasks true, then rethrows.
                components.getTaskTracker().taskFinished(upload);
                throw e;
            }
        }
    }

    /**
     * Stores one log of an opted-in group, then drops the oldest logs beyond the group's count
     * and byte limits.
     */
    private static final class StoreLogTask implements QueuedTask {
        private final AnalyticsComponents components;
        private final String tag;
        private final String log;
        private final AnalyticsTaskCallback callback;

        StoreLogTask(AnalyticsComponents components, String tag, String log, AnalyticsTaskCallback callback) {
            this.components = components;
            this.tag = tag;
            this.log = log;
            this.callback = callback;
        }

        @Override
        public Void call() {
            com.draratro.csx.quiver.analytics.exception.AnalyticsException error = null;
            try {
                // Checked when the task runs, so disabling a group between log and this point
                // still drops the log; the callback then gets a null error, the same as on
                // success.
                if (!components.getFlagRegistry().isEnabledFor(tag)) {
                    AnalyticsLogger.getInstance().debug(TAG, "Tag [%s] is opted out; log dropped.", tag);
                } else {
                    store();
                }
            } catch (com.draratro.csx.quiver.analytics.exception.AnalyticsException e) {
                error = e;
            } finally {
                // Removed before the callback runs, so inside the callback this task no longer
                // counts toward hasPendingTasks.
                components.getQueue().removeTask(this);
            }
            if (callback != null) {
                callback.onComplete(error);
            }
            return null;
        }

        private void store() {
            // Fetched at run time, so a configure or reset done after log was called but before
            // this runs applies to this log.
            AnalyticsConfig config = components.getConfigStore().getConfig(tag);
            ContentStore store = components.getContentStore();
            EncryptedLog entry = new EncryptedLog().setContent(log)
                    .setByteLength(log.getBytes(AnalyticsConstants.CHARSET_UTF8).length);
            if (config.isEncryptionEnabled()) {
                // The encrypted entry replaces the plain one, but the byte length set just above
                // travels with it.
                entry = store.encrypt(tag, entry);
            }
            store.addLog(tag, entry);
            // With maxLogCount 100 and 103 logs after the add, excess is 3 and the three oldest
            // go; with the default Integer.MAX_VALUE excess is never positive.
            int excess = store.getLogCount(tag) - config.getMaxLogCount();
            if (excess > 0) {
                store.removeLogs(tag, store.getOldestLogs(tag, excess));
            }
            // Removes one oldest log per pass, for example at a 1000-byte limit with 1200 stored
            // and oldest entries of 150 and 100 bytes: 1050 after the first pass, 950 after the
            // second, then stop; the count check ends the loop on an empty group, which also drops
            // a new log that alone exceeds the limit.
            while (store.getStoredBytes(tag) > config.getMaxStoredBytes() && store.getLogCount(tag) > 0) {
                List<EncryptedLog> oldest = store.getOldestLogs(tag, 1);
                store.removeLogs(tag, oldest);
            }
        }
    }
}
