/*
 * Base for scan steps run as Callables. execute wraps the command in a FutureTask and runs it on
 * the calling thread. An atomic slot holds the running task, so cancelTask from another thread can
 * interrupt it and isIdle can test it. Subclasses report progress from 0 to 100, which is scaled
 * by weight before it reaches the listener.
 */
package com.draratro.songpal.localplayer.mediadb.provider;

import com.draratro.songpal.util.SpLog;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;

abstract class ScanCommand<V> implements Callable<V> {
    private final String tag;
    private final int weight;
    protected long startPosition = 0;
    private final AtomicReference<FutureTask<V>> currentTask = new AtomicReference<>();
    private int lastProgress = 0;
    private ProgressListener progressListener;

    ScanCommand(int weight) {
        this(null, weight);
    }

    ScanCommand(String tag, int weight) {
        this.tag = tag;
        this.weight = weight;
    }

    interface ProgressListener {
        void onProgress(int progress);
    }

    void cancelTask() {
        // getAndSet empties the slot, so a second cancel does nothing. cancel(true) interrupts the
        // running thread.
        FutureTask<V> task = currentTask.getAndSet(null);
        if (task != null) {
            task.cancel(true);
        }
    }

    void execute(long position) {

        startPosition = position;
        FutureTask<V> task = new FutureTask<>(this);
        // If a task already occupies the slot, this call returns without running anything.
        if (currentTask.compareAndSet(null, task)) {
            SpLog.debug("ScanCommand", "begin " + toString());
            try {
                task.run();  // blocking: runs the command on this thread
            } catch (Exception e) {
                // ignored
            }
            // The slot is cleared only if it still holds this task, since cancelTask may already
            // have emptied it.
            currentTask.compareAndSet(task, null);
            SpLog.debug("ScanCommand", "end " + toString());
        }
    }

    int getWeight() {
        return weight;
    }

    boolean isIdle() {
        return currentTask.get() == null;
    }

    /**
     * A null loadingMessage matches any tag.
     */
    boolean isSameCommand(Class<?> clazz, String loadingMessage) {
        return getClass().equals(clazz) &&
                (loadingMessage == null || loadingMessage.equals(tag));
    }

    /**
     * Only changed values are forwarded. Example: with weight 10, progress 37 reaches the listener
     * as 10*37/100 = 3.
     */
    protected void reportProgress(int progress) {
        if (progress != lastProgress) {
            lastProgress = progress;
            ProgressListener listener = progressListener;
            if (listener != null) {
                listener.onProgress(weight * progress / 100);
            }
        }
    }

    void setProgressListener(ProgressListener progressListener_) {
        progressListener = progressListener_;
    }
}
