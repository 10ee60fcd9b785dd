/*
 * Adapts internal loader task callbacks to the public request callback, attaching the request to
 * each event. On completion it turns the loader resource into a DataLoaderCommonResult and maps
 * the loader exception onto the matching public exception, keeping the original as cause. The
 * result and the exception are built independently, so the callback can receive both, either one,
 * or neither. A null callback turns both events into no-ops.
 */
package com.draratro.csx.quiver.dataloader.internal;

import com.draratro.csx.quiver.dataloader.DataLoaderLogger;
import com.draratro.csx.quiver.dataloader.DataLoaderRequest;
import com.draratro.csx.quiver.dataloader.DataLoaderRequestCallback;
import com.draratro.csx.quiver.dataloader.exception.DataLoaderCancellationException;
import com.draratro.csx.quiver.dataloader.exception.DataLoaderCommonException;
import com.draratro.csx.quiver.dataloader.exception.DataLoaderDataCorruptException;
import com.draratro.csx.quiver.dataloader.exception.DataLoaderExecutionException;
import com.draratro.csx.quiver.dataloader.internal.loader.LoaderResource;
import com.draratro.csx.quiver.dataloader.internal.loader.LoaderTaskCallback;
import com.draratro.csx.quiver.dataloader.internal.loader.exception.LoaderCancellationException;
import com.draratro.csx.quiver.dataloader.internal.loader.exception.LoaderDataCorruptException;
import com.draratro.csx.quiver.dataloader.internal.loader.exception.LoaderException;

import java.io.File;

/**
 * {@link DataLoaderRequestCallback} interface transceiver. <br/>
 * This class relay event of this class to received {@link DataLoaderRequestCallback} implementation.
 */
public class DataLoaderRequestCallbackTransceiver implements LoaderTaskCallback {
    private static final String TAG = DataLoaderRequestCallbackTransceiver.class.getSimpleName();

    private final DataLoaderRequestCallback callback;
    private final DataLoaderRequest request;

    public DataLoaderRequestCallbackTransceiver(DataLoaderRequest request, DataLoaderRequestCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void onComplete(LoaderException exception, LoaderResource loaderResource) {
        // There is no receiver, so nothing is built, logged or relayed.
        if (callback == null) {
            return;
        }

        DataLoaderCommonResult result = null;
        DataLoaderCommonException loaderException = null;

        if (loaderResource != null) {
            DataLoaderLogger.getInstance().debug(TAG, "Downloaded resource: %s", loaderResource.toString());

            String filePath = loaderResource.getFilePath();
            // An empty path gives a null file instead of a File for the empty path; the metadata
            // is still passed on in the result.
            File file = (filePath.isEmpty()) ? null : new File(filePath);
            result = new DataLoaderCommonResult(file, loaderResource.getMetadata());
        }

        // A failure does not discard the result, so a partly filled resource reaches the callback
        // alongside the exception.
        if (exception != null) {
            // Cancellation and data corruption get their own public exception types. Any other
            // loader exception becomes DataLoaderExecutionException, so callers can tell the three
            // cases apart.
            if (exception instanceof LoaderCancellationException) {
                // The warning carries a fixed message, and the exception text goes only to the
                // debug log.
                DataLoaderLogger.getInstance().warn(TAG, "Download got cancelled.");
                DataLoaderLogger.getInstance().debug(TAG, "Download got cancelled. Details: %s", exception.toString());
                loaderException = new DataLoaderCancellationException("Download got cancelled. Check getCause() for details.", exception);
            } else if (exception instanceof LoaderDataCorruptException) {
                DataLoaderLogger.getInstance().warn(TAG, "Downloaded data has been corrupted.");
                DataLoaderLogger.getInstance().debug(TAG, "Downloaded data has been corrupted. Details: %s", exception.toString());
                loaderException = new DataLoaderDataCorruptException("Downloaded data has been corrupted.Check metadata list file. Check getCause() for details.", exception);
            } else {
                DataLoaderLogger.getInstance().warn(TAG, "Failed to execute download.");
                DataLoaderLogger.getInstance().debug(TAG, "Failed to execute download. Details: %s", exception.toString());
                loaderException = new DataLoaderExecutionException("Failed to execute download. Check getCause() for details.", exception);
            }
        }

        // Called once per completion, even when both the exception and the result are null.
        callback.onComplete(request, loaderException, result);
    }

    @Override
    public void onProgress(long sentBytes, long totalBytes) {
        if (callback == null) {
            return;
        }
        // Byte counts are forwarded unchanged, with the request attached so the receiver can tell
        // which download they belong to.
        callback.onProgress(request, sentBytes, totalBytes);
    }
}
