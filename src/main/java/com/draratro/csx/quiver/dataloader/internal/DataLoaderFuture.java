/*
 * Wraps a download task's future so that callers receive a data loader result instead of raw
 * loader metadata. Both get methods wait on the task, convert its metadata into a file result, and
 * rewrap its failures with data loader messages and exception types. Cancellation and status
 * queries go straight to the task, so this wrapper holds no state of its own.
 */
package com.draratro.csx.quiver.dataloader.internal;

import com.draratro.csx.quiver.dataloader.DataLoaderResult;
import com.draratro.csx.quiver.dataloader.exception.DataLoaderExecutionException;
import com.draratro.csx.quiver.dataloader.internal.loader.DownloadTask;
import com.draratro.csx.quiver.dataloader.internal.loader.LoaderMetadata;
import com.draratro.csx.quiver.dataloader.internal.loader.exception.LoaderException;

import java.io.File;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Internal class which implements {@link Future} for download results.
 */
public class DataLoaderFuture implements Future<DataLoaderResult> {
    private final DownloadTask delegate;

    public DataLoaderFuture(DownloadTask delegate) {
        this.delegate = delegate;
    }

    /**
     * Uses the same conversion as the callback adapter: an empty URL gives a result with a null
     * file.
     */
    private DataLoaderResult toResult(LoaderMetadata metadata) {
        String url = metadata.getUrl();
        File file = url.isEmpty() ? null : new File(url);
        return new DataLoaderFileResult(file, metadata.getMetadataJson());
    }

    @Override
    public DataLoaderResult get() throws InterruptedException, ExecutionException {
        LoaderMetadata metadata;
        try {
            // Blocks until the task completes, fails or is cancelled.
            metadata = delegate.get();
        } catch (CancellationException ce) {
            // The replacement carries no cause, because CancellationException only accepts a
            // message.
            throw new CancellationException("Download was cancelled.");
        } catch (IllegalStateException ise) {
            // An IllegalStateException from the task is reported as the download never having been
            // started, with the original exception kept as the cause.
            throw new IllegalStateException("Download has not been started.", ise);
        } catch (ExecutionException ee) {
            // A loader failure is nested as ExecutionException, then DataLoaderExecutionException,
            // then the loader exception, so getCause() returns a public exception type. Any other
            // cause is rethrown unchanged.
            if (ee.getCause() instanceof LoaderException) {
                DataLoaderExecutionException e = new DataLoaderExecutionException("Download failed. Check getCause() for details.",
                        ee.getCause());
                throw new ExecutionException(ee.getMessage(), e);
            } else {
                throw ee;
            }
        }
        return toResult(metadata);
    }

    @Override
    public DataLoaderResult get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        LoaderMetadata metadata;
        try {
            // Applies the same failure mapping as get(); a TimeoutException is not caught and
            // reaches the caller as is.
            metadata = delegate.get(timeout, unit);
        } catch (CancellationException ce) {
            throw new CancellationException("Download was cancelled.");
        } catch (IllegalStateException ise) {
            throw new IllegalStateException("Download has not been started.", ise);
        } catch (ExecutionException ee) {
            if (ee.getCause() instanceof LoaderException) {
                DataLoaderExecutionException e = new DataLoaderExecutionException("Download failed. Check getCause() for details.",
                        ee.getCause());
                throw new ExecutionException(ee.getMessage(), e);
            } else {
                throw ee;
            }
        }
        return toResult(metadata);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // The task decides whether cancellation succeeds; a later get then throws
        // CancellationException.
        return delegate.cancel(mayInterruptIfRunning);
    }

    @Override
    public boolean isCancelled() {
        return delegate.isCancelled();
    }

    @Override
    public boolean isDone() {
        return delegate.isDone();
    }
}
