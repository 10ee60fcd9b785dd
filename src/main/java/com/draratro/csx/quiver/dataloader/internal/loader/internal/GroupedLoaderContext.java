/*
 * A mutable holder for one group's name, lock, config keeper, connection pool, HTTP cache, task
 * pool, certificate store and executor. GroupedLoader fills it and passes it to each task factory.
 * Every setter returns this, so setters can be chained. Fields other than the name and lock stay
 * null until set.
 */
package com.draratro.csx.quiver.dataloader.internal.loader.internal;

import com.draratro.csx.quiver.core.common.Groupable;
import com.draratro.csx.quiver.dataloader.internal.loader.internal.content.GroupedLoaderCertificateStore;

import java.util.concurrent.ExecutorService;

import okhttp3.Cache;
import okhttp3.ConnectionPool;

/**
 * Holds the shared state of one loader group.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class GroupedLoaderContext implements Groupable {

    // Created with the context and never replaced. GroupedLoader hands it to the LoaderTaskPool
    // constructor, so the pool and anything else calling getLock share one monitor.
    private final Object lock = new Object();

    private final String groupName;

    private GroupedLoaderConfigKeeper configKeeper;

    private ConnectionPool connectionPool;

    // Unlike the other components, this is not set when GroupedLoader is constructed. It stays
    // null until the first getTaskFactory call creates it.
    private Cache httpCache;

    private LoaderTaskPool taskPool;

    private GroupedLoaderCertificateStore certificateStore;

    private ExecutorService executor;

    public GroupedLoaderContext(final String groupName) {
        this.groupName = groupName;
    }

    @Override
    public String getGroupName() {
        return groupName;
    }

    public Object getLock() {
        return lock;
    }

    public GroupedLoaderConfigKeeper getConfigKeeper() {
        return configKeeper;
    }

    // Returning this lets the GroupedLoader constructor set all components in one chained
    // expression.
    public GroupedLoaderContext setConfigKeeper(final GroupedLoaderConfigKeeper configKeeper) {
        this.configKeeper = configKeeper;
        return this;
    }

    public ConnectionPool getConnectionPool() {
        return connectionPool;
    }

    public GroupedLoaderContext setConnectionPool(final ConnectionPool connectionPool) {
        this.connectionPool = connectionPool;
        return this;
    }

    public Cache getHttpCache() {
        return httpCache;
    }

    public GroupedLoaderContext setHttpCache(final Cache httpCache) {
        this.httpCache = httpCache;
        return this;
    }

    public LoaderTaskPool getTaskPool() {
        return taskPool;
    }

    public GroupedLoaderContext setTaskPool(final LoaderTaskPool taskPool) {
        this.taskPool = taskPool;
        return this;
    }

    public GroupedLoaderCertificateStore getCertificateStore() {
        return certificateStore;
    }

    public GroupedLoaderContext setCertificateStore(final GroupedLoaderCertificateStore certificateStore) {
        this.certificateStore = certificateStore;
        return this;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public GroupedLoaderContext setExecutor(final ExecutorService executor) {
        this.executor = executor;
        return this;
    }
}
