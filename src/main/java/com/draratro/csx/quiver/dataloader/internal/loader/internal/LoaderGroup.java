package com.draratro.csx.quiver.dataloader.internal.loader.internal;

import com.draratro.csx.quiver.core.common.Groupable;
import com.draratro.csx.quiver.dataloader.internal.loader.internal.content.ContentStore;

import java.util.concurrent.ExecutorService;

import okhttp3.Cache;
import okhttp3.ConnectionPool;

/**
 * Shared state of a loader group: config holder, http cache, connection pool, lock, task tracker,
 * executor and content store.
 */
public class LoaderGroup implements Groupable {

    /**
     * groupName and lock are the only fields fixed at construction. The rest stay null until their
     * setters run.
     */
    private final String groupName;
    private ContentConfigHolder contentHolder;
    /**
     * This is created in {@link GroupLoaderController#ensureHttpCache}.
     */
    private Cache httpCache;
    private ConnectionPool connectionPool;
    /**
     * Lock object shared with the task tracker of this group.
     */
    private final Object lock = new Object();
    private TaskTracker taskTracker;
    private ExecutorService executor;
    private ContentStore contentStore;

    /**
     * Only the name is set here. GroupLoaderController's constructor fills in every component
     * except the HTTP cache.
     */
    public LoaderGroup(String groupName) {
        this.groupName = groupName;
    }

    /**
     * Associate this group loader with config stored referred by {@linkplain ContentConfigHolder}.
     */
    public LoaderGroup setContentHolder(ContentConfigHolder contentHolder) {
        // Setters return this so that setup can be chained, as GroupLoaderController's constructor
        // does.
        this.contentHolder = contentHolder;
        return this;
    }
    
    public LoaderGroup setTaskTracker(TaskTracker taskTracker) {
        this.taskTracker = taskTracker;
        return this;
    }

    public LoaderGroup setExecutor(ExecutorService executor) {
        this.executor = executor;
        return this;
    }

    /**
     * @param httpCache to which all the responses of this group will be stored.
     */
    public LoaderGroup setHttpCache(Cache httpCache) {
        // Set once by GroupLoaderController.ensureHttpCache. It stays null until the first
        // getTaskFactory call.
        this.httpCache = httpCache;
        return this;
    }

    /**
     * Set the connection pool for this loader group.
     */
    public LoaderGroup setConnectionPool(ConnectionPool connectionPool) {
        this.connectionPool = connectionPool;
        return this;
    }

    /**
     * @return accessor to the config, used by this group loader.
     */
    public ContentConfigHolder getContentHolder() {
        return contentHolder;
    }

    /**
     * @return reference to Http cache, used by this group loader, for storing HTTP responses
     *         locally.<br>
     *         {@linkplain LoaderGroup#setHttpCache(Cache)}
     */
    public Cache getHttpCache() {
        // Can be null before the first getTaskFactory call. deleteCacheData checks for that case.
        return httpCache;
    }

    /**
     * @return the connection pool to be used by this loader group.
     */
    public ConnectionPool getConnectionPool() {
        return connectionPool;
    }

    /**
     * One lock object per group, created with the group and passed to its TaskTracker.
     */
    public Object getLock() {
        return lock;
    }
    
    public TaskTracker getTaskTracker() {
        return taskTracker;
    }
    
    public ExecutorService getExecutor() {
        return executor;
    }

    @Override
    public String getGroupName() {
        return this.groupName;
    }
    
    /**
     * @return the content store of this group.
     */
    public ContentStore getContentStore() {
        return this.contentStore;
    }

    /**
     * Sets the content store of this group.
     */
    public LoaderGroup setContentStore(ContentStore contentStore) {
        this.contentStore = contentStore;
        return this;
    }
    
}
