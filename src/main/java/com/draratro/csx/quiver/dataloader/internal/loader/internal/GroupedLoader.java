/*
 * Sets up one loader group and hands out task factories for it. The constructor fills the shared
 * GroupedLoaderContext with a connection pool, config keeper, task pool, certificate store and
 * executor. The HTTP cache is created later, on the first getTaskFactory call. Factories are
 * cached per resource-URL and certificate-URL pair, so repeated requests for the same pair share
 * one DefaultLoaderTaskFactory built over the same context.
 */
package com.draratro.csx.quiver.dataloader.internal.loader.internal;

import android.content.Context;

import com.draratro.csx.quiver.core.executorservice.ExecutorServiceUtil;
import com.draratro.csx.quiver.dataloader.DataLoaderLogger;
import com.draratro.csx.quiver.dataloader.internal.loader.LoaderConfig;
import com.draratro.csx.quiver.dataloader.internal.loader.LoaderResourceUrl;
import com.draratro.csx.quiver.dataloader.internal.loader.LoaderTaskFactory;
import com.draratro.csx.quiver.dataloader.internal.loader.exception.LoaderIllegalArgumentException;
import com.draratro.csx.quiver.dataloader.internal.loader.internal.content.DatabaseCertificateStore;
import com.draratro.csx.quiver.dataloader.internal.loader.internal.util.LoaderFilepathUtil;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;

import okhttp3.Cache;
import okhttp3.ConnectionPool;

public class GroupedLoader {

    private static final String logTag = GroupedLoader.class.getSimpleName();

    /**
     * Maps the key from buildCacheKey to its factory. Entries are added and never removed, so a
     * factory lives as long as this loader.
     */
    private final HashMap<String, LoaderTaskFactory> factories = new HashMap<String, LoaderTaskFactory>();

    private final GroupedLoaderContext context;

    private final Context androidContext;

    public GroupedLoader(final GroupedLoaderContext context, final Context androidContext) {
        this.context = context;
        this.androidContext = androidContext;

        // The setters return the context itself, so these calls chain. The task pool is given the
        // context's lock object, so it locks on the same monitor the context exposes through
        // getLock.
        context
                .setConnectionPool(new ConnectionPool())
                .setConfigKeeper(new GroupedLoaderConfigKeeper(androidContext, this.context.getGroupName()))
                .setTaskPool(new LoaderTaskPool(context.getLock()))
                .setCertificateStore(new DatabaseCertificateStore(androidContext, this.context.getGroupName()))
                .setExecutor(createExecutor());
    }

    /**
     * Returns a copy made by the config keeper, so edits by the caller do not change the stored
     * config until they are passed back through setConfig.
     */
    public LoaderConfig getConfig() {
        return context.getConfigKeeper().getConfigCopy();
    }

    /**
     * Rejects null, and rejects any config whose group name differs from this loader's group. Only
     * then is the config handed to the keeper, which stores its own copy.
     */
    public synchronized void setConfig(final LoaderConfig config) {
        if (config == null) {
            DataLoaderLogger.getInstance().warn(logTag, "setConfig() called with null config.");
            throw new LoaderIllegalArgumentException("Cannot update with null configuration.");
        }

        // Configs for another group are refused, so one group's settings cannot be stored under a
        // different group.
        if (!config.getGroupName().equals(context.getGroupName())) {
            DataLoaderLogger.getInstance().warn(logTag, "setConfig() actual group name(%s) != expected group name(%s).",
                                   config.getGroupName(), context.getGroupName());
            throw new LoaderIllegalArgumentException(
                    "Config object doesn't belong to this loader group. "
                            + "Call currentConfig() to get the current config object for this loader group.");
        }

        context.getConfigKeeper().setConfig(config);
    }

    public LoaderTaskFactory getTaskFactory(final LoaderResourceUrl loaderResourceUrl,
                                            final URL defaultCertificateUrl) {

        if (loaderResourceUrl == null || defaultCertificateUrl == null) {
            DataLoaderLogger.getInstance().warn(logTag, "resourceUrl or certificateUrl is null.");
            throw new LoaderIllegalArgumentException("resourceUrl or certificateUrl cannot be null.");
        }

        // The factory is built from this new LoaderResourceUrl made from the argument, not from
        // the caller's object.
        final LoaderResourceUrl resourceUrl = new LoaderResourceUrl(loaderResourceUrl);

        // The HTTP cache is created here, before any factory exists, so every factory built over
        // the context sees a non-null cache.
        initHttpCache();

        final String cacheKey = buildCacheKey(resourceUrl, defaultCertificateUrl);
        LoaderTaskFactory factory = factories.get(cacheKey);
        if (factory == null) {
            DataLoaderLogger.getInstance().debug(logTag, "Creating a new task factory for loader group[%s] and caching with key[%s].",
                                   context.getGroupName(), cacheKey);
            factory = new DefaultLoaderTaskFactory(context, resourceUrl, defaultCertificateUrl);
            factories.put(cacheKey, factory);
        }
        return factory;
    }

    /**
     * Creates the cache only while the context holds none. After the first call its directory and
     * size stay fixed for the group, as the log message says.
     */
    private void initHttpCache() {
        if (context.getHttpCache() == null) {
            final Cache httpCache = createHttpCache();
            DataLoaderLogger.getInstance()
                    .info(logTag, "Http cache initialized in directory[%s] with size[%d] for loader group[%s]. Http cache location or size will remain unaffected from now on.",
                       httpCache.directory().getAbsoluteFile(), httpCache.maxSize(), context.getGroupName());
            context.setHttpCache(httpCache);
        }
    }

    private Cache createHttpCache() {
        final File resource = LoaderFilepathUtil.Cache.getDirectory(androidContext, context.getGroupName());
        // OkHttp's Cache takes its maximum size in bytes, so 1024 * 100 caps it at 102400 bytes.
        return new Cache(resource, 1024 * 100);
    }

    private String buildCacheKey(final LoaderResourceUrl resourceUrl, final URL certificateUrl) {
        return resourceUrl.getUrl() + "_" + certificateUrl.toString();
    }

    private ExecutorService createExecutor() {
        // The executor is built over an unbounded LinkedBlockingQueue, so tasks that are submitted
        // wait in the queue instead of being refused for lack of room.
        return ExecutorServiceUtil.createExecutorService(new LinkedBlockingQueue<Runnable>());
    }
}
