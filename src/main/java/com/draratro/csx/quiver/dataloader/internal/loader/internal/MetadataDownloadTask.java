/*
 * Fetches and parses a resource's metadata list on the group executor, then returns the JSON in a
 * LoaderMetadata whose URL is empty. It builds its own HTTP client from the group's config copy,
 * shared connection pool and cache. Each return, and each loader exception it throws, is preceded
 * by one notifyFinished.
 */
package com.draratro.csx.quiver.dataloader.internal.loader.internal;

import com.draratro.csx.quiver.dataloader.DataLoaderLogger;
import com.draratro.csx.quiver.dataloader.internal.loader.LoaderConfig;
import com.draratro.csx.quiver.dataloader.internal.loader.LoaderContext;
import com.draratro.csx.quiver.dataloader.internal.loader.LoaderMetadata;
import com.draratro.csx.quiver.dataloader.internal.loader.exception.CancelledLoaderException;
import com.draratro.csx.quiver.dataloader.internal.loader.exception.LoaderException;
import com.draratro.csx.quiver.dataloader.internal.loader.exception.MetadataException;
import com.draratro.csx.quiver.dataloader.internal.loader.internal.content.ResourceMetadata;

import java.net.URL;

import org.json.JSONObject;

/**
 * Loads only the metadata list of a resource; its result has no file.
 */
public class MetadataDownloadTask extends BaseLoaderTask {
    private static final String TAG = "m";

    public MetadataDownloadTask(LoaderGroup loaderGroup, LoaderContext loaderContext, URL cacheRoot) {
        super(TAG, loaderGroup, loaderContext, cacheRoot);
    }

    @Override
    public LoaderMetadata call() {
        // A task cancelled while still queued ends here without network access; the exception is
        // also thrown so that the future fails.
        if (!taskState.pushStateIfNot(TaskState.RUNNING, TaskState.CANCELLED)) {
            CancelledLoaderException exception = new CancelledLoaderException("Task got cancelled.");
            notifyFinished(exception, null);
            throw exception;
        }
        LoaderMetadata result;
        try {
            LoaderConfig config = loaderGroup.getContentHolder().copyConfig();
            // Assigned under lock, so a concurrent cancel either finds no client yet or can abort
            // this client's call.
            synchronized (lock) {
                httpClient = new DataLoaderHttpClient(config, loaderGroup.getConnectionPool(), loaderGroup.getHttpCache(),
                        new ProgressTracker(metadataUrl.getMetadataListUrl(), 0L));
            }
            final JSONObject json = new ResourceMetadata(loaderGroup, taskState, httpClient, config, metadataUrl,
                    resourceKey, cacheRoot, headers).getJson();
            result = new LoaderMetadata() {
                @Override
                public String getUrl() {
                    // Only metadata is loaded, so there is no file path to give.
                    return "";
                }

                @Override
                public JSONObject getMetadataJson() {
                    return json;
                }
            };
        } catch (LoaderException e) {
            // Loader exceptions, cancellation included, reach both the callback and the caller
            // unchanged.
            DataLoaderLogger.getInstance().debug(TAG, "Metadata download failed: %s", e.getMessage());
            notifyFinished(e, null);
            throw e;
        } catch (RuntimeException e) {
            // Any other runtime failure is wrapped, so the callback and caller only ever see
            // loader exceptions.
            MetadataException exception = new MetadataException("Failed to download metadata. Check getCause() for details.", e);
            notifyFinished(exception, null);
            throw exception;
        }
        notifyFinished(null, result);
        return result;
    }
}
