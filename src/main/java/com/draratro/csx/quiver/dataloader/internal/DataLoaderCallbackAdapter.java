/*
 * Bridges a loader's download callback to a request callback by passing each event on together
 * with the request that started it. Progress is forwarded unchanged. On finish, the loader
 * metadata becomes a file result and any loader exception becomes a public data loader exception.
 * With a null callback, both events are ignored.
 */
package com.draratro.csx.quiver.dataloader.internal;

import com.draratro.csx.quiver.dataloader.DataLoaderLogger;
import com.draratro.csx.quiver.dataloader.DataLoaderRequest;
import com.draratro.csx.quiver.dataloader.DataLoaderRequestCallback;
import com.draratro.csx.quiver.dataloader.exception.DataLoaderCancellationException;
import com.draratro.csx.quiver.dataloader.exception.DataLoaderCommonException;
import com.draratro.csx.quiver.dataloader.exception.DataLoaderDataCorruptException;
import com.draratro.csx.quiver.dataloader.exception.DataLoaderExecutionException;
import com.draratro.csx.quiver.dataloader.internal.loader.DownloadCallback;
import com.draratro.csx.quiver.dataloader.internal.loader.LoaderMetadata;
import com.draratro.csx.quiver.dataloader.internal.loader.exception.CancelledLoaderException;
import com.draratro.csx.quiver.dataloader.internal.loader.exception.DataCorruptionException;
import com.draratro.csx.quiver.dataloader.internal.loader.exception.LoaderException;

import java.io.File;

/**
 * Internal class that helps to handle callbacks.
 */
public class DataLoaderCallbackAdapter implements DownloadCallback {
    /**
     * Short tag passed to every debug log call in this class.
     */
    private static final String TAG = "c";

    private final DataLoaderRequest request;
    private final DataLoaderRequestCallback callback;

    /**
     * The callback may be null, in which case this adapter reports nothing.
     */
    public DataLoaderCallbackAdapter(final DataLoaderRequest request, final DataLoaderRequestCallback callback) {
        super();
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void onProgress(final long receivedBytes, long sizeBytes) {
        if (callback == null) {
            return;
        }
        callback.onProgress(request, receivedBytes, sizeBytes);
    }

    @Override
    public void onFinished(LoaderException e, LoaderMetadata metadata) {
        if (callback == null) {
            return;
        }

        // Both stay null unless filled below, so the callback can receive a result, an exception,
        // both, or neither.
        DataLoaderCommonException loaderException = null;
        DataLoaderFileResult loaderResult = null;

        // Without metadata, no result is built, even when the download succeeded.
        if (metadata != null) {
            DataLoaderLogger.getInstance().debug(TAG, "Downloaded resource: %s", metadata.toString());
            String url = metadata.getUrl();
            // The metadata URL is treated as a local file path; an empty string gives a result
            // with a null file, whose getVersion then returns null.
            loaderResult = new DataLoaderFileResult(url.isEmpty() ? null : new File(url), metadata.getMetadataJson());
        }

        // The exception is classified in a fixed order: cancellation, then corruption, and any
        // other loader exception becomes an execution failure. The original loader exception is
        // always kept as the cause.
        if (e != null) {
            if (e instanceof CancelledLoaderException) {
                DataLoaderLogger.getInstance().debug(TAG, "Download got cancelled. Details: %s", e.toString());
                loaderException = new DataLoaderCancellationException(
                        "Download got cancelled. Check getCause() for details.", e);
            } else if (e instanceof DataCorruptionException) {
                DataLoaderLogger.getInstance().debug(TAG, "Downloaded data has been corrupted. Details: %s", e.toString());
                loaderException = new DataLoaderDataCorruptException(
                        "Downloaded data has been corrupted.Check metadata list file. Check getCause() for details.", e);
            } else {
                DataLoaderLogger.getInstance().debug(TAG, "Failed to execute download. Details: %s", e.toString());
                loaderException = new DataLoaderExecutionException(
                        "Failed to execute download. Check getCause() for details.", e);
            }
        }

        // Called exactly once per finish event, after both the result and the exception have been
        // resolved.
        callback.onFinished(request, loaderException, loaderResult);
    }
}
