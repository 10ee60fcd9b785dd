/*
 * Implements the public DataLoader on top of a GroupedLoader built from a group context. The
 * loader is created by initialize(), and its presence is the initialized state: getConfig,
 * setConfig and download throw DataLoaderIllegalStateException while it is null, and isTerminated
 * reports it. download validates its arguments, builds a LoaderResourceUrl from the request, gets
 * a task from the loader's factory, starts it with a callback relay, and returns a
 * DataLoaderFuture over the task. Loader-layer exceptions are rethrown as their public
 * counterparts. Every public method apart from the constructor is synchronized on the instance.
 */
package com.draratro.csx.quiver.dataloader.internal;

import android.content.Context;

import com.draratro.csx.quiver.core.common.CoreVersion;
import com.draratro.csx.quiver.dataloader.DataLoader;
import com.draratro.csx.quiver.dataloader.DataLoaderConfig;
import com.draratro.csx.quiver.dataloader.DataLoaderLogger;
import com.draratro.csx.quiver.dataloader.DataLoaderRequest;
import com.draratro.csx.quiver.dataloader.DataLoaderRequestCallback;
import com.draratro.csx.quiver.dataloader.DataLoaderResult;
import com.draratro.csx.quiver.dataloader.DataLoaderVersion;
import com.draratro.csx.quiver.dataloader.exception.DataLoaderExecutionException;
import com.draratro.csx.quiver.dataloader.exception.DataLoaderIllegalArgumentException;
import com.draratro.csx.quiver.dataloader.exception.DataLoaderIllegalStateException;
import com.draratro.csx.quiver.dataloader.internal.loader.LoaderConfig;
import com.draratro.csx.quiver.dataloader.internal.loader.LoaderResourceUrl;
import com.draratro.csx.quiver.dataloader.internal.loader.LoaderTask;
import com.draratro.csx.quiver.dataloader.internal.loader.LoaderTaskFactory;
import com.draratro.csx.quiver.dataloader.internal.loader.LoaderTaskType;
import com.draratro.csx.quiver.dataloader.internal.loader.exception.LoaderException;
import com.draratro.csx.quiver.dataloader.internal.loader.exception.LoaderIllegalArgumentException;
import com.draratro.csx.quiver.dataloader.internal.loader.exception.LoaderIllegalStateException;
import com.draratro.csx.quiver.dataloader.internal.loader.internal.GroupedLoader;
import com.draratro.csx.quiver.dataloader.internal.loader.internal.GroupedLoaderContext;

import java.util.concurrent.Future;

import okhttp3.Headers;

/**
 * This class loads data from the given source.<br/>
 * A group of {@link GroupedDataLoader} instances share the same configuration and will be affected by setConfig()
 * call to a GroupedDataLoader.
 */
public class GroupedDataLoader implements DataLoader {
    private static final String TAG = GroupedDataLoader.class.getSimpleName();

    /**
     * Given at construction and passed to GroupedLoader in initialize(); it also supplies the
     * group name used in logs.
     */
    private final GroupedLoaderContext loaderContext;

    /**
     * Null until initialize() succeeds; each guarded method treats null as not usable.
     */
    private GroupedLoader loader;

    public GroupedDataLoader(GroupedLoaderContext context) {
        DataLoaderLogger.getInstance().debug(TAG, "DataLoader created.");
        loaderContext = context;
        /* loader will be created in initialize(). */
    }

    /**
     * Return the group name of the DataLoader.
     *
     * @return The group name of the DataLoader.
     */
    @Override
    public synchronized String getGroupName() {
        // Reads only the context, so it works before initialization and when the loader is null.
        return loaderContext.getGroupName();
    }

    /**
     * Initialize this DataLoader.
     *
     * @param context The context.
     * @return false if already initialized, true otherwise.
     */
    @Override
    public synchronized boolean initialize(Context context) {
        // A second call keeps the existing loader and returns false instead of building another
        // one.
        if (loader != null) {
            DataLoaderLogger.getInstance().warn(TAG, "Repetitive initialization attempted for group[%s]. Ignored.", loaderContext.getGroupName());
            /* Already initialized. Do nothing. */
            return false;
        }

        /* NOTE: ApplicationContext is kept in GroupedLoader. */
        if (context != null) {
            loader = new GroupedLoader(loaderContext, context.getApplicationContext());
        } else {
            DataLoaderLogger.getInstance().error(TAG, "initialize() called with null context.");
            throw new DataLoaderIllegalArgumentException("Context argument is null.");
        }
        DataLoaderLogger.getInstance().info(TAG, "DataLoader[%s] initialized.", loaderContext.getGroupName());

        // Versions are logged once for each successful initialization.
        DataLoaderLogger.getInstance().info(TAG, "DataLoader version (%s), Core version (%s).", DataLoaderVersion.getVersion(), CoreVersion.getVersion());
        return true;
    }

    /**
     * Get current configuration of this DataLoader. It will be set by 1. A call of initialize() for DataLoader creation (set default config) 2. A
     * call of setConfig(), or by default config for the group which this DataLoader belongs.
     *
     * @return The current configuration.
     */
    @Override
    public synchronized DataLoaderConfig getConfig() {
        if (loader == null) {
            DataLoaderLogger.getInstance().error(TAG, "Trying to get current config on terminated DataLoader[%s].", loaderContext.getGroupName());
            throw new DataLoaderIllegalStateException("Already terminated. Call initialize() first.");
        }
        // Each call wraps the loader's current configuration in a new GroupedDataLoaderConfig.
        return new GroupedDataLoaderConfig(loader.getConfig());
    }

    /**
     * Update the configuration for this DataLoader and BelongingGroup.
     *
     * @param config The configuration.
     */
    @Override
    public synchronized void setConfig(DataLoaderConfig config) {
        if (loader == null) {
            DataLoaderLogger.getInstance().error(TAG, "Trying to set config on terminated DataLoader[%s].", loaderContext.getGroupName());
            throw new DataLoaderIllegalStateException("Already terminated. Call initialize() first.");
        }
        if (config == null) {
            DataLoaderLogger.getInstance().error(TAG, "setConfig() called with null config.");
            throw new DataLoaderIllegalArgumentException("Cannot update with null configuration.");
        }
        // The public config is unwrapped to its LoaderConfig. Validation happens in setConfig2,
        // and a rejection is rethrown as DataLoaderIllegalArgumentException with the original as
        // cause.
        LoaderConfig actualConfig = config.getLoaderConfig();
        try {
            loader.setConfig2(actualConfig);
        } catch (LoaderIllegalArgumentException e) {
            DataLoaderLogger.getInstance().error(TAG, "Failed to set configuration.");
            DataLoaderLogger.getInstance().debug(TAG, "Failed to set configuration. Error: %s", e.getMessage());
            throw new DataLoaderIllegalArgumentException("Failed to set configuration. Check getCause() for details.", e);
        }
    }

    /**
     * Start downloading data asynchronously.
     *
     * @param request  DownloadRequest instance
     * @param callback Development defined callback class. This class will be called on behalf of this DataLoader instance callback.
     * @return Future object.
     */
    @Override
    public synchronized Future<DataLoaderResult> download(DataLoaderRequest
        request, DataLoaderRequestCallback callback) {
        if (loader == null) {
            DataLoaderLogger.getInstance().error(TAG, "Trying to download on terminated DataLoader[%s].", loaderContext.getGroupName());
            throw new DataLoaderIllegalStateException("Already terminated. Call initialize() first.");
        }

        // A null request or callback is rejected before any task is created or started.
        validateArguments(request, callback);

        return startDownload(request, LoaderTaskType.DOWNLOAD_DATA, callback);
    }

    /**
     * Returns whether this DataLoader has already been terminated or not.
     *
     * @return Whether this DataLoader has already been terminated or not.
     */
    @Override
    public synchronized boolean isTerminated() {
        return (loader == null);
    }

    private void validateArguments(DataLoaderRequest request, DataLoaderRequestCallback callback) {
        // The request is checked first, so when both arguments are null the error names the
        // request.
        validateRequest(request);
        if (callback == null) {
            DataLoaderLogger.getInstance().error(TAG, "callback is null.");
            throw new DataLoaderIllegalArgumentException("callback is null.");
        }
    }

    private void validateRequest(DataLoaderRequest request) {
        if (request == null) {
            DataLoaderLogger.getInstance().error(TAG, "request is null.");
            throw new DataLoaderIllegalArgumentException("request is null.");
        }
    }

    /**
     * The type chooses which task the factory creates; download passes DOWNLOAD_DATA.
     */
    private Future<DataLoaderResult> startDownload(DataLoaderRequest request, LoaderTaskType type,
                                                   DataLoaderRequestCallback callback) {
        try {
            LoaderTaskFactory loaderTaskFactory = createTaskFactory(request);
            LoaderTask loaderTask = loaderTaskFactory.createTask(type);
            Headers headers = request.getHeaders();
            // The relay turns this task's loader events into public callback events for this
            // request.
            DataLoaderRequestCallbackTransceiver
                loaderCallbackRelay = new DataLoaderRequestCallbackTransceiver(request, callback);
            // Headers are optional, and a request without them takes the plain start path.
            if (headers != null) {
                loaderTask.startWithHeaders(headers, loaderCallbackRelay);
            } else {
                loaderTask.start(loaderCallbackRelay);
            }

            // Logged only after start returns without throwing.
            DataLoaderLogger.getInstance().debug(TAG, "Download started. request=%s type=%s", request, type);

            // The returned future is built around the task that was just started.
            return new DataLoaderFuture(loaderTask);
        } catch (LoaderIllegalStateException e) {
            DataLoaderLogger.getInstance().warn(TAG, "Cannot accept download request now.");
            DataLoaderLogger.getInstance().debug(TAG, "Cannot accept download request now. Error: %s", e.getMessage());
            throw new DataLoaderIllegalStateException("Cannot accept download request now. Check getCause() for details.", e);
        } catch (LoaderIllegalArgumentException e) {
            DataLoaderLogger.getInstance().warn(TAG, "Invalid argument. ");
            DataLoaderLogger.getInstance().debug(TAG, "Invalid argument. Error: %s", e.getMessage());
            throw new DataLoaderIllegalArgumentException("Invalid argument. Check getCause() for details.", e);
        } catch (LoaderException e) {
            DataLoaderLogger.getInstance().warn(TAG, "Download failed.");
            DataLoaderLogger.getInstance().debug(TAG, "Download failed. Error: %s", e.getMessage());
            throw new DataLoaderExecutionException("Download failed. Check getCause() for details.", e);
        }
    }

    private LoaderTaskFactory createTaskFactory(DataLoaderRequest request) {
        // The base URL is passed in its string form, and the file name and metadata file name are
        // passed as given.
        LoaderResourceUrl loaderResource = new LoaderResourceUrl(request.getBaseUrl().toString(), request.getFileName(), request.getMetadataFileName());
        // Extra parameters are set only when the request has them; otherwise the resource keeps
        // its own default.
        if (request.getExtraParameters() != null) {
            loaderResource.setExtraParameters(request.getExtraParameters());
        }

        // Download options go to the loader's factory along with the resource; startDownload then
        // asks that factory for the typed task.
        return loader.getTaskFactory(loaderResource, request.getDownloadOptions());
    }
}
