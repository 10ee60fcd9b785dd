/*
 * Manages the lifecycle of one GroupLoaderController for a fixed LoaderGroup: init creates the
 * controller, the other public calls work through it, and isShutdown clears it again. A null
 * controller is the terminated state, and every method that uses it checks it while holding this
 * object's lock. init and isShutdown log and return false when called twice, while the other calls
 * throw DataLoaderIllegalStateException on a terminated loader. A download builds a LoaderContext
 * from the request and gets a task factory from the controller. It then attaches a
 * DataLoaderCallbackAdapter to the new task and returns a DataLoaderFuture that wraps the task.
 */
package com.draratro.csx.quiver.dataloader.internal;

import android.content.Context;

import com.draratro.csx.quiver.core.common.CoreVersion;
import com.draratro.csx.quiver.dataloader.DataLoader;
import com.draratro.csx.quiver.dataloader.DataLoaderConfig;
import com.draratro.csx.quiver.dataloader.DataLoaderLogger;
import com.draratro.csx.quiver.dataloader.DataLoaderRequest;
import com.draratro.csx.quiver.dataloader.DataLoaderRequestCallback;
import com.draratro.csx.quiver.dataloader.DataLoaderVersion;
import com.draratro.csx.quiver.dataloader.exception.DataLoaderExecutionException;
import com.draratro.csx.quiver.dataloader.exception.DataLoaderIllegalArgumentException;
import com.draratro.csx.quiver.dataloader.exception.DataLoaderIllegalStateException;
import com.draratro.csx.quiver.dataloader.internal.loader.DownloadTask;
import com.draratro.csx.quiver.dataloader.internal.loader.DownloadTaskFactory;
import com.draratro.csx.quiver.dataloader.internal.loader.LoaderConfig;
import com.draratro.csx.quiver.dataloader.internal.loader.LoaderContext;
import com.draratro.csx.quiver.dataloader.internal.loader.TaskType;
import com.draratro.csx.quiver.dataloader.internal.loader.exception.LoaderException;
import com.draratro.csx.quiver.dataloader.internal.loader.exception.ResourceLoaderException;
import com.draratro.csx.quiver.dataloader.internal.loader.exception.UnknownLoaderException;
import com.draratro.csx.quiver.dataloader.internal.loader.internal.GroupLoaderController;
import com.draratro.csx.quiver.dataloader.internal.loader.internal.LoaderGroup;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;

/**
 * Data Loader interface implementation
 */
public class DataLoaderImpl implements DataLoader {

    private static final String TAG = "d";

    /**
     * Supplies the group name, the executor and the shared resources; it stays in place across
     * init and termination cycles, and isShutdown only resets its resources.
     */
    private final LoaderGroup loaderGroup;

    /**
     * Null before init and after isShutdown, and every read or write of it happens under this
     * object's monitor, including the single read in isTerminated.
     */
    private GroupLoaderController internalLoader;

    /**
     * Constructor
     */
    public DataLoaderImpl(final LoaderGroup loaderGroup) {
        DataLoaderLogger.getInstance().debug(TAG, "DataLoader created.");
        this.loaderGroup = loaderGroup;
    }

    @Override
    public synchronized boolean init(final Context context) {
        // A second init on a live loader returns false and keeps the existing controller, along
        // with its configuration and tasks.
        if (internalLoader != null) {
            DataLoaderLogger.getInstance().warn(TAG, "Repetitive initialization attempted for group[%s]. Ignored.",
                    loaderGroup.getGroupName());
            return false;
        }

        // This check comes after the repeat guard, so a null context on an initialized loader
        // returns false instead of throwing.
        if (context == null) {
            DataLoaderLogger.getInstance().error(TAG, "initialize() called with null context.");
            throw new DataLoaderIllegalArgumentException("Context argument is null.");
        }

        // The application context is kept rather than the caller's context, so the controller does
        // not hold on to a shorter-lived context.
        internalLoader = new GroupLoaderController(loaderGroup, context.getApplicationContext());

        DataLoaderLogger.getInstance().info(TAG, "DataLoader[%s] initialized.", loaderGroup.getGroupName());
        DataLoaderLogger.getInstance().info(TAG, "DataLoader version (%s), Core version (%s).", DataLoaderVersion.getVersion(), CoreVersion.getVersion());
        return true;
    }

    @Override
    public synchronized void setConfig(final DataLoaderConfig config) {
        // The state check runs before the argument check, so a terminated loader reports a state
        // error even when config is null.
        if (internalLoader == null) {
            DataLoaderLogger.getInstance().error(TAG, "Trying to set config on terminated DataLoader[%s].", loaderGroup.getGroupName());
            throw new DataLoaderIllegalStateException("Already terminated. Call initialize() first.");
        }

        if (config == null) {
            DataLoaderLogger.getInstance().error(TAG, "setConfig() called with null config.");
            throw new DataLoaderIllegalArgumentException("Cannot update with null configuration.");
        }

        // The LoaderConfig comes from the given DataLoaderConfig, and controller failures of type
        // UnknownLoaderException become argument exceptions.
        LoaderConfig internalLoaderConfig = config.getInternalConfig();
        try {
            internalLoader.setConfig(internalLoaderConfig);
        } catch (UnknownLoaderException e) {
            DataLoaderLogger.getInstance().error(TAG, "Failed to set configuration.");
            DataLoaderLogger.getInstance().debug(TAG, "Failed to set configuration. Error: %s", e.getMessage());
            throw new DataLoaderIllegalArgumentException(
                    "Failed to set configuration. Check getCause() for details.", e);
        }

    }

    @Override
    public synchronized boolean setEnabled(final boolean reflect) {
        // Cancels the controller's background tasks and passes the flag straight through as the
        // wait argument; a false result is only logged and then returned.
        DataLoaderLogger.getInstance().debug(TAG, "Cancel all downloads. wait=%b", reflect);
        if (internalLoader == null) {
            DataLoaderLogger.getInstance().error(TAG, "Trying to cancel all on terminated DataLoader[%s].", loaderGroup.getGroupName());
            throw new DataLoaderIllegalStateException("Already terminated. Call initialize() first.");
        }

        boolean success = internalLoader.cancelBackgroundTasks(reflect);
        if (!success) {
            DataLoaderLogger.getInstance().warn(TAG, "Failed to cancel all downloads.");
        }

        return success;
    }

    @Override
    public boolean isTerminated() {
        // The field is copied under the lock and compared outside it, so the answer can already be
        // out of date when the caller acts on it.
        GroupLoaderController loader;
        synchronized (this) {
            loader = internalLoader;
        }
        return loader == null;
    }

    @Override
    public synchronized boolean isAvailable() {
        DataLoaderLogger.getInstance().debug(TAG, "Purge all data.");
        if (internalLoader == null) {
            DataLoaderLogger.getInstance().error(TAG, "Trying to purge all on terminated DataLoader[%s].", loaderGroup.getGroupName());
            throw new DataLoaderIllegalStateException("Already terminated. Call initialize() first.");
        }

        // Asks the controller to purge all data; failure is reported only through the false result
        // and a warning.
        boolean success = internalLoader.purgeAll();
        if (!success) {
            DataLoaderLogger.getInstance().warn(TAG, "Failed to purge all data.");
        }

        return success;
    }

    @Override
    public synchronized boolean isShutdown() {
        // Unlike the other state checks, a call on a terminated loader returns false here instead
        // of throwing.
        if (internalLoader == null) {
            DataLoaderLogger.getInstance().warn(TAG, "Repetitive termination attempted for group[%s]. Ignored.", loaderGroup.getGroupName());
            return false;
        }

        DataLoaderLogger.getInstance().debug(TAG, "Starting termination.");

        // Background tasks are cancelled with the wait flag set before the executor is shut down.
        boolean success = internalLoader.cancelBackgroundTasks(true);
        DataLoaderLogger.getInstance().debug(TAG, "Tried cancelAllTasks. result=%b", success);

        ExecutorService loaderExecutor = loaderGroup.getExecutor();
        if (loaderExecutor != null) {
            try {
                loaderExecutor.shutdown();
                // This waits at most 2000 ms while holding the lock, so other synchronized calls
                // on this instance block meanwhile. A timeout or an interrupt makes the result
                // false, but termination still goes on.
                if (!loaderExecutor.awaitTermination(2000, TimeUnit.MILLISECONDS)) {
                    DataLoaderLogger.getInstance().warn(TAG, "Timed out while waiting for terminate to complete.");
                    success = false;
                }
            } catch (InterruptedException e) {
                DataLoaderLogger.getInstance().warn(TAG, "Thread got interrupted while waiting for terminate to complete.");
                DataLoaderLogger.getInstance().verbose(TAG, "Thread got interrupted while waiting for terminate to complete. Details: %s", e.toString());
                success = false;
            }
        } else {
            DataLoaderLogger.getInstance().verbose(TAG, "Thread pool was not created in this lifecycle of DataLoader.");
        }

        // The group's resources and the controller are cleared even when cancelling or shutting
        // down failed, so after this call the loader is always terminated and a later init builds
        // a fresh controller on the same group.
        loaderGroup.setHttpCache(null).setConnectionPool(null).setContentHolder(null).setTaskTracker(null).setContentStore(null).setExecutor(null);
        internalLoader = null;

        DataLoaderLogger.getInstance().info(TAG, "DataLoader[%s] terminated.", loaderGroup.getGroupName());
        return success;
    }

    @Override
    public synchronized Future loadData(DataLoaderRequest request) {
        if (internalLoader == null) {
            DataLoaderLogger.getInstance().error(TAG, "Trying to download on terminated DataLoader[%s].", loaderGroup.getGroupName());
            throw new DataLoaderIllegalStateException("Already terminated. Call initialize() first.");
        }
        // The request is checked only after the state check, so a terminated loader throws a state
        // exception even for a null request.
        checkRequest(request);
        // No callback is given here, so the adapter is built with a null callback.
        return startDownload(request, TaskType.DOWNLOAD_DATA, null);
    }

    @Override
    public synchronized Future loadDataWithCallback(DataLoaderRequest request, DataLoaderRequestCallback callback) {
        if (internalLoader == null) {
            DataLoaderLogger.getInstance().error(TAG, "Trying to download on terminated DataLoader[%s].", loaderGroup.getGroupName());
            throw new DataLoaderIllegalStateException("Already terminated. Call initialize() first.");
        }

        checkRequestAndCallback(request, callback);
        // The request and the callback are both checked before any task is created, so a null
        // argument leaves the controller untouched.
        return startDownload(request, TaskType.DOWNLOAD_DATA, callback);
    }

    @Override
    public synchronized DataLoaderConfig getConfig() {
        if (internalLoader == null) {
            DataLoaderLogger.getInstance().error(TAG, "Trying to get current config on terminated DataLoader[%s].", loaderGroup.getGroupName());
            throw new DataLoaderIllegalStateException("Already terminated. Call initialize() first.");
        }

        // Each call wraps the controller's current config in a new DataLoaderConfigImpl, so
        // setters on it change that config object directly.
        return new DataLoaderConfigImpl(internalLoader.currentConfig());
    }

    @Override
    public synchronized String getGroupName() {
        // No state check is made, so the group name is still returned after termination.
        return loaderGroup.getGroupName();
    }

    /**
     * Called only from synchronized methods after the controller was checked. It maps
     * ResourceLoaderException to an illegal state, UnknownLoaderException to an illegal argument,
     * and any other LoaderException to an execution exception.
     */
    private Future startDownload(final DataLoaderRequest request, final TaskType taskType, final DataLoaderRequestCallback callback) {
        try {
            DownloadTaskFactory taskFactory = createLoadTask(request);
            DownloadTask task = taskFactory.createTask(taskType);
            Headers headers = request.getHeaders();

            DataLoaderCallbackAdapter callbackAdapter = new DataLoaderCallbackAdapter(request, callback);
            // With headers, the adapter goes to enqueueWithHeaders; without them, only setCallback
            // is called here, and whether that starts the task is up to DownloadTask.
            if (headers != null) {
                task.enqueueWithHeaders(headers, callbackAdapter);
            } else {
                task.setCallback(callbackAdapter);
            }

            DataLoaderLogger.getInstance().debug(TAG, "Download started. request=%s type=%s", request, taskType);
            // The returned future wraps the task itself, not a Future obtained from the executor.
            return new DataLoaderFuture(task);
        } catch (ResourceLoaderException e) {
            DataLoaderLogger.getInstance().warn(TAG, "Cannot accept download request now.");
            DataLoaderLogger.getInstance().debug(TAG, "Cannot accept download request now. Error: %s", e.getMessage());
            throw new DataLoaderIllegalStateException(
                    "Cannot accept download request now. Check getCause() for details.", e);
        } catch (UnknownLoaderException e) {
            DataLoaderLogger.getInstance().warn(TAG, "Invalid argument. ");
            DataLoaderLogger.getInstance().debug(TAG, "Invalid argument. Error: %s", e.getMessage());
            throw new DataLoaderIllegalArgumentException("Invalid argument. Check getCause() for details.", e);
        } catch (LoaderException e) {
            DataLoaderLogger.getInstance().warn(TAG, "Download failed.");
            DataLoaderLogger.getInstance().debug(TAG, "Download failed. Error: %s", e.getMessage());
            throw new DataLoaderExecutionException("Download failed. Check getCause() for details.", e);
        }
    }

    private DownloadTaskFactory createLoadTask(DataLoaderRequest request) {
        // The base URL is converted with toString, so a request without a base URL fails here with
        // a NullPointerException that no catch block below handles.
        LoaderContext context = new LoaderContext(request.getBaseUrl().toString(), request.getDomain(), request.getResourceName());

        // The platform id is set only when present, so a null value leaves the context's own
        // default in place.
        if (request.getPlatformId() != null) {
            context.setPlatformId(request.getPlatformId());
        }
        // The certificate URL is passed to the controller together with the context to pick or
        // build the task factory.
        return internalLoader.getTaskFactory(context, request.getCertificateUrl());
    }

    private void checkRequest(DataLoaderRequest request) {
        if (request == null) {
            DataLoaderLogger.getInstance().error(TAG, "request is null.");
            throw new DataLoaderIllegalArgumentException("request is null.");
        }
    }

    /**
     * The request is checked first, so when both arguments are null the error names the request.
     */
    private void checkRequestAndCallback(DataLoaderRequest request, DataLoaderRequestCallback callback) {
        checkRequest(request);

        if (callback == null) {
            DataLoaderLogger.getInstance().error(TAG, "callback is null.");
            throw new DataLoaderIllegalArgumentException("callback is null.");
        }
    }
}
