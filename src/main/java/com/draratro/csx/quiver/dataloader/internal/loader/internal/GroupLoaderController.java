/*
 * Sets up and manages the shared state of one loader group, and hands out download task factories
 * for it. The constructor fills the LoaderGroup with a connection pool, a config holder, a task
 * tracker, a content cache and an executor; the HTTP cache is left unset until the first
 * getTaskFactory call creates it. Task factories are cached per context id and URL, so repeated
 * requests for the same pair get the same factory. purgeAll and purgeCachedData delete HTTP cache
 * entries, temporary files, the content store and the download directory, and return true only
 * when every step succeeded.
 */
package com.draratro.csx.quiver.dataloader.internal.loader.internal;

import android.content.Context;

import com.draratro.csx.quiver.core.common.util.FileUtil;
import com.draratro.csx.quiver.core.executorservice.ExecutorServiceUtil;
import com.draratro.csx.quiver.dataloader.DataLoaderLogger;
import com.draratro.csx.quiver.dataloader.internal.loader.DownloadTaskFactory;
import com.draratro.csx.quiver.dataloader.internal.loader.LoaderConfig;
import com.draratro.csx.quiver.dataloader.internal.loader.LoaderContext;
import com.draratro.csx.quiver.dataloader.internal.loader.exception.UnknownLoaderException;
import com.draratro.csx.quiver.dataloader.internal.loader.internal.content.ContentCache;
import com.draratro.csx.quiver.dataloader.internal.loader.internal.util.DirectoryUtil;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;

import okhttp3.Cache;
import okhttp3.ConnectionPool;

/**
 * Manages the shared state of a loader group: configuration, HTTP cache, task factories and
 * stored data.
 */
public class GroupLoaderController {

    private static final String LOG_TAG = "d";
    private final Context context;
    private final LoaderGroup group;
    /**
     * Maps the string from cacheKey to the DownloadTaskFactory built for that key; the shown code
     * only adds entries and never removes them.
     */
    private final HashMap taskFactories = new HashMap();

    public GroupLoaderController(final LoaderGroup group, final Context context) {
        this.group = group;
        this.context = context;
        // The task tracker receives the group's own lock object, so the tracker and the group
        // synchronize on the same monitor; the config holder and content cache are both keyed by
        // the group name.
        group
                .setConnectionPool(new ConnectionPool())
                .setContentHolder(new ContentConfigHolder(context, group.getGroupName()))
                .setTaskTracker(new TaskTracker(group.getLock()))
                .setContentStore(new ContentCache(context, group.getGroupName()))
                .setExecutor(createExecutor());
    }

    private String cacheKey(LoaderContext context, URL url) {
        return context.getId() + "_" + url.toString();
    }

    private ExecutorService createExecutor() {
        return ExecutorServiceUtil.newThreadPoolExecutor(new LinkedBlockingQueue<Runnable>());
    }

    /**
     * The directory comes from DirectoryUtil per group name, and the cache's maximum size is
     * 102400 bytes.
     */
    private Cache createHttpCache() {
        File cacheDir = DirectoryUtil.HttpCacheDir.get(context, group.getGroupName());
        // 100 KiB
        return new Cache(cacheDir, 102400L);
    }

    /**
     * Only the first call creates the cache; later calls keep it, which is why its directory and
     * size can't change afterwards.
     */
    private void ensureHttpCache() {
        if (group.getHttpCache() == null) {
            Cache cache = createHttpCache();
            DataLoaderLogger.getInstance().info(LOG_TAG,
                    "Http cache initialized in directory[%s] with size[%d] for loader group[%s]. Http cache location or size will remain unaffected from now on.",
                    cache.directory().getAbsoluteFile(), cache.maxSize(),
                    group.getGroupName());
            group.setHttpCache(cache);
        }
    }

    /**
     * Purging goes ahead even while tasks are running, with only a warning. Every step runs even
     * if an earlier one fails, and the result is the AND of all three. The temporary directory is
     * found by treating the config's base URL as a file path.
     */
    private boolean purgeCachedData() {
        if (group.getTaskTracker().getRunningTaskCount() > 0) {
            DataLoaderLogger.getInstance().warn(LOG_TAG, "Purging data when tasks are running. Running tasks count: %d.",
                    group.getTaskTracker().getRunningTaskCount());
        }
        boolean cachedDataDeleted = deleteCacheData();
        DataLoaderLogger.getInstance().info(LOG_TAG, "Purged cached data for the group[%s] ? %b", group.getGroupName(),
                cachedDataDeleted);
        boolean temporaryDataDeleted = FileUtil
                .deleteRecursively(DirectoryUtil.TempDir.get(new File(group.getContentHolder().copyConfig().getBaseUrl()),
                        group.getGroupName()));
        DataLoaderLogger.getInstance().info(LOG_TAG, "Purged temporary data for the group[%s] ? %b.", group.getGroupName(),
                temporaryDataDeleted);
        boolean certificatesDeleted = group.getContentStore().clear();
        DataLoaderLogger.getInstance().info(LOG_TAG, "Purged cached certificates for the group[%s] ? %b.", group.getGroupName(),
                certificatesDeleted);
        return cachedDataDeleted && temporaryDataDeleted && certificatesDeleted;
    }

    /**
     * If no cache exists yet, a temporary Cache is opened over the same directory just to evict
     * its entries, then closed in finally. The group's own cache is never closed here. The method
     * returns false only when evictAll throws an IOException.
     */
    private boolean deleteCacheData() {
        boolean isCacheTemporary = false;
        Cache cache = group.getHttpCache();
        if (cache == null) {
            isCacheTemporary = true;
            cache = createHttpCache();
        }
        try {
            cache.evictAll();
            return true;
        } catch (IOException e) {
            DataLoaderLogger.getInstance().warn(LOG_TAG, "Failed to delete all cache data.");
            DataLoaderLogger.getInstance().debug(LOG_TAG, "Failed to delete all cache data. Error: %s",
                    e.toString());
        } finally {
            if (isCacheTemporary) {
                try {
                    cache.close();
                } catch (IOException e) {
                    DataLoaderLogger.getInstance().debug(LOG_TAG, "Cache error while closing: %s",
                            e.toString());
                }
            }
        }
        return false;
    }

    /**
     * Update this loader with the new loader config.
     * 
     * @param loaderConfig all key-value pairs, which will be used from next download onwards.
     * @throws UnknownLoaderException if the config is null or belongs to another loader group.
     */
    public synchronized void setConfig(final LoaderConfig loaderConfig) {
        // The null check must come first, because the group name comparison below would otherwise
        // fail on a null config.
        if (loaderConfig == null) {
            DataLoaderLogger.getInstance().error(LOG_TAG, "setConfig() called with null config.");
            throw new UnknownLoaderException("Cannot update with null configuration.");
        }
        // A config taken from another group's currentConfig() is rejected here, so one group can't
        // take on another group's settings.
        if (!loaderConfig.getGroupName().equals(group.getGroupName())) {
            DataLoaderLogger.getInstance().error(LOG_TAG,
                    "setConfig() actual group name(%s) != expected group name(%s).",
                    loaderConfig.getGroupName(), group.getGroupName());
            throw new UnknownLoaderException(
                    "Config object doesn't belong to this loader group. Call currentConfig() to get the current config object for this loader group.");
        }
        // The holder stores its own new LoaderConfigImpl built from the argument, and later
        // downloads read that stored config.
        group.getContentHolder().setConfig(loaderConfig);
    }

    /**
     * Cancel all the background tasks related to this loader group.
     * 
     * @return true if all the tasks were successfully cancelled.
     */
    public boolean cancelBackgroundTasks(final boolean waitForExecutingTask) {
        // The tracker does the cancelling; this method only logs the outcome and passes it back.
        boolean cancelled = group.getTaskTracker().cancelAll(waitForExecutingTask);
        DataLoaderLogger.getInstance().info(LOG_TAG, "Cancelled all background running tasks for loader group[%s] ? %b.",
                group.getGroupName(), cancelled);
        return cancelled;
    }

    public DownloadTaskFactory getTaskFactory(LoaderContext certZipContext, URL url) {
        if (certZipContext == null || url == null) {
            DataLoaderLogger.getInstance().error(LOG_TAG, "resourceUrl or certificateUrl is null.");
            throw new UnknownLoaderException("resourceUrl or certificateUrl cannot be null.");
        }
        // The factory and the key both use this new LoaderContext rather than the caller's
        // instance.
        LoaderContext copy = new LoaderContext(certZipContext);
        // The HTTP cache is made sure to exist before any factory is created, so every factory
        // made here belongs to a group whose cache is already set.
        ensureHttpCache();
        String key = cacheKey(copy, url);
        DownloadTaskFactory factory = (DownloadTaskFactory) taskFactories.get(key);
        if (factory == null) {
            DataLoaderLogger.getInstance().debug(LOG_TAG, "Creating a new task factory for loader group[%s] and caching with key[%s].", group.getGroupName(), key);
            factory = new DataLoaderTaskFactory(this.group, copy, url);
            taskFactories.put(key, factory);
        }
        return factory;
    }

    /**
     * @return a copy of the current configuration used by the loader group.
     */
    public LoaderConfig currentConfig() {
        // If no config was ever set, this returns a new default config for the group.
        return group.getContentHolder().copyConfig();
    }

    /**
     * @return true if cached data, certificates, temporary data and the download directory of this
     *         loader group were successfully deleted from storage.
     */
    public boolean purgeAll() {
        // The download directory is the group-name folder under the config's base URL; it is
        // deleted even when purgeCachedData reports a failure.
        boolean cachedDataDeleted = purgeCachedData();
        boolean downloadDirDeleted = FileUtil.deleteRecursively(new File(group.getContentHolder()
                .copyConfig().getBaseUrl(), group.getGroupName()));
        DataLoaderLogger.getInstance().info(LOG_TAG, "Purged download directory for the group[%s] ? %b",
                group.getGroupName(), downloadDirDeleted);
        return cachedDataDeleted && downloadDirDeleted;
    }

}
