/*
 * Holds the state that a resource load shares with its controls. A task starts at most once, when
 * setCallback or enqueueWithHeaders submits it to the group executor; the subclass's call then
 * does the work and reports through notifyFinished. Cancelling marks the state tracker, aborts the
 * current HTTP call under lock, and then cancels the future. Running code that fails during the
 * call can therefore tell a cancellation apart. The Future methods forward to the submitted
 * future.
 */
package com.draratro.csx.quiver.dataloader.internal.loader.internal;

import com.draratro.csx.quiver.dataloader.internal.loader.DownloadCallback;
import com.draratro.csx.quiver.dataloader.internal.loader.DownloadTask;
import com.draratro.csx.quiver.dataloader.internal.loader.LoaderContext;
import com.draratro.csx.quiver.dataloader.internal.loader.LoaderMetadata;
import com.draratro.csx.quiver.dataloader.internal.loader.exception.CancelledLoaderException;
import com.draratro.csx.quiver.dataloader.internal.loader.exception.LoaderException;
import com.draratro.csx.quiver.dataloader.internal.loader.exception.ResourceLoaderException;

import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import okhttp3.Headers;

/**
 * A load of one resource that runs once on its group's executor, started by setCallback or
 * enqueueWithHeaders, and reports its end to the callback.
 */
public abstract class BaseLoaderTask implements DownloadTask, Callable<LoaderMetadata> {

    protected final String tag;
    protected final LoaderGroup loaderGroup;
    protected final LoaderContext metadataUrl;
    protected final String resourceKey;
    protected final URL cacheRoot;
    protected final TaskStateTracker taskState = new TaskStateTracker();
    protected final Object lock = new Object();
    /**
     * Set by the subclass while it runs; read and written under lock so that cancel can abort its
     * current call.
     */
    protected DataLoaderHttpClient httpClient;
    protected DownloadCallback callback;
    /**
     * Null when the task was started through setCallback.
     */
    protected Headers headers;
    private Future<LoaderMetadata> future;

    protected BaseLoaderTask(String tag, LoaderGroup loaderGroup, LoaderContext loaderContext, URL cacheRoot) {
        this.tag = tag;
        this.loaderGroup = loaderGroup;
        this.metadataUrl = loaderContext;
        this.resourceKey = loaderContext.getResourceName();
        this.cacheRoot = cacheRoot;
    }

    /**
     * The object's monitor makes two concurrent starts impossible, and the second one throws.
     * QUEUED is pushed before submit, so it precedes anything call records.
     */
    private synchronized void enqueue(Headers headers, DownloadCallback callback) {
        if (future != null) {
            throw new ResourceLoaderException("Task was already started.");
        }
        this.headers = headers;
        this.callback = callback;
        taskState.pushState(TaskState.QUEUED);
        future = loaderGroup.getExecutor().submit(this);
    }

    @Override
    public void setCallback(DownloadCallback callback) {
        enqueue(null, callback);
    }

    @Override
    public void enqueueWithHeaders(Headers headers, DownloadCallback callback) {
        enqueue(headers, callback);
    }

    /**
     * Records CANCELLED only for a CancelledLoaderException and DONE for success or any other
     * failure. It then drops the task from the group's tracker and passes the outcome to the
     * callback, which is read once into a local.
     */
    protected void notifyFinished(LoaderException exception, LoaderMetadata result) {
        taskState.pushState(exception instanceof CancelledLoaderException ? TaskState.CANCELLED : TaskState.DONE);
        loaderGroup.getTaskTracker().unregister(this);
        DownloadCallback cb = callback;
        if (cb != null) {
            cb.onFinished(exception, result);
        }
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // Marked before the call is aborted, so an IOException raised by the abort is reported as
        // cancellation.
        taskState.pushState(TaskState.CANCELLED);
        synchronized (lock) {
            if (httpClient != null) {
                httpClient.cancelCurrentCall();
            }
        }
        Future<LoaderMetadata> f;
        synchronized (this) {
            f = future;
        }
        // A task that was never started counts as successfully cancelled.
        return f == null || f.cancel(mayInterruptIfRunning);
    }

    @Override
    public boolean isCancelled() {
        return taskState.currentState() == TaskState.CANCELLED;
    }

    @Override
    public synchronized boolean isDone() {
        return future != null && future.isDone();
    }

    /**
     * Throws IllegalStateException rather than blocking when the task was never started.
     */
    private synchronized Future<LoaderMetadata> started() {
        if (future == null) {
            throw new IllegalStateException("Task was not started.");
        }
        return future;
    }

    @Override
    public LoaderMetadata get() throws InterruptedException, ExecutionException {
        return started().get();
    }

    @Override
    public LoaderMetadata get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return started().get(timeout, unit);
    }
}
