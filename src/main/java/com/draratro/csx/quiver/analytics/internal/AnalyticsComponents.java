/*
 * Holds the shared services one analytics instance needs (config store, flag registry, task
 * tracker, content store, queue registry, a task queue and an OkHttp connection pool), plus a
 * shutdown flag. Each setter returns this, so the holder can be filled in one chained expression,
 * and each getter returns null until its setter has run. Code such as UploadTask reads the tracker
 * and queue registry from here, so those must be set before tasks run.
 */
package com.draratro.csx.quiver.analytics.internal;

import com.draratro.csx.quiver.analytics.internal.content.ContentStore;

import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.ConnectionPool;

/**
 * A container for holding external dependencies.
 */
public class AnalyticsComponents {
    private AnalyticsConfigStore configStore;
    private FlagRegistry flagRegistry;
    private TaskTracker taskTracker;
    private ContentStore contentStore;
    private DispatcherQueueRegistry queueRegistry;
    private TaskQueue queue;
    /**
     * AtomicBoolean lets any thread read a flag that another thread set. Once the flag is true,
     * nothing in this class sets it back to false.
     */
    private AtomicBoolean shutdown = new AtomicBoolean(false);
    private ConnectionPool connectionPool;

    public FlagRegistry getFlagRegistry() {
        return flagRegistry;
    }

    public AnalyticsComponents setFlagRegistry(FlagRegistry flagRegistry) {
        this.flagRegistry = flagRegistry;
        return this;
    }

    public AnalyticsComponents setConfigStore(AnalyticsConfigStore configStore) {
        this.configStore = configStore;
        return this;
    }

    public AnalyticsComponents setContentStore(ContentStore contentStore) {
        this.contentStore = contentStore;
        return this;
    }

    public AnalyticsComponents setTaskTracker(TaskTracker taskTracker) {
        this.taskTracker = taskTracker;
        return this;
    }

    public AnalyticsComponents setQueueRegistry(DispatcherQueueRegistry queueRegistry) {
        this.queueRegistry = queueRegistry;
        return this;
    }

    public AnalyticsComponents setQueue(TaskQueue queue) {
        this.queue = queue;
        return this;
    }

    public AnalyticsComponents setConnectionPool(ConnectionPool connectionPool) {
        this.connectionPool = connectionPool;
        return this;
    }

    public AnalyticsConfigStore getConfigStore() {
        return this.configStore;
    }

    public TaskTracker getTaskTracker() {
        return this.taskTracker;
    }

    public DispatcherQueueRegistry getQueueRegistry() {
        return this.queueRegistry;
    }

    public ConnectionPool getConnectionPool() {
        return this.connectionPool;
    }

    public ContentStore getContentStore() { return this.contentStore; }
    public TaskQueue getQueue() {
        return this.queue;
    }

    public boolean isShutdown() {
        return shutdown.get();
    }

    public void shutdown() {
        shutdown.set(true);
    }
}
