/*
 * Builds download tasks for one loader group and registers each one with the group's task tracker.
 * Every task it creates shares the same group, context and cache root URL given to the
 * constructor. createTask is synchronized, so creating and registering a task happen as one step
 * relative to other createTask calls on the same factory.
 */
package com.draratro.csx.quiver.dataloader.internal.loader.internal;

import com.draratro.csx.quiver.dataloader.DataLoaderLogger;
import com.draratro.csx.quiver.dataloader.internal.loader.DownloadTask;
import com.draratro.csx.quiver.dataloader.internal.loader.DownloadTaskFactory;
import com.draratro.csx.quiver.dataloader.internal.loader.LoaderContext;
import com.draratro.csx.quiver.dataloader.internal.loader.TaskType;

import java.net.URL;

public class DataLoaderTaskFactory implements DownloadTaskFactory {
    private static final String TAG = "b";

    /**
     * Despite its name, this is the LoaderGroup that owns the created tasks and the task tracker
     * they are registered with.
     */
    private final LoaderGroup callback;
    private final LoaderContext config;
    private final URL url;

    public DataLoaderTaskFactory(LoaderGroup callback, LoaderContext config, URL url) {
        this.callback = callback;
        this.config = config;
        this.url = url;
    }

    /**
     * Returns a data task or a metadata task for the given type.
     */
    @Override
    public synchronized DownloadTask createTask(TaskType type) {
        BaseLoaderTask task;

        switch (type) {
            case DOWNLOAD_DATA:
                task = new DataDownloadTask(callback, config, url);
                break;
            case DOWNLOAD_METADATA:
                task = new MetadataDownloadTask(callback, config, url);
                break;
            // Only reached for a type outside the two handled cases. It logs an error and falls
            // back to a data download task rather than failing.
            default:
                DataLoaderLogger.getInstance().error(TAG, "Invalid loader task type: [%d]. Returning download data task.", type);
                task = new DataDownloadTask(callback, config, url);
                break;
        }

        // Registration happens before the task is returned, under the context's task id, so the
        // tracker knows every task this factory hands out.
        callback.getTaskTracker().register(task, config.getTaskId());

        return task;
    }
}
