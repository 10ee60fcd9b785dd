package com.draratro.songpal.util;

import java.util.concurrent.Future;

/**
 * Where the platform-neutral code runs its work: on the UI thread or on a background thread.
 * {@link AndroidThread} is the Android one.
 */
public interface ThreadAbstraction {

    /**
     * Queues the task to the UI thread; it runs after the caller returns even when the caller is
     * on the UI thread.
     */
    void post(Runnable task);

    /**
     * Runs the task on the UI thread: now if the caller is on it, else as soon as it is free.
     */
    void runOnUiThread(Runnable task);

    /**
     * Runs the task on a background thread after the delay.
     */
    void postDelayed(Runnable task, long delayMillis);

    /**
     * Runs the task on a background thread.
     */
    void runInBackground(Runnable task);

    /**
     * Runs the task on a background thread.
     *
     * @return the Future of the task, to wait for or cancel it.
     */
    Future<?> submit(Runnable task);

    /**
     * @return true if the caller is on the UI thread.
     */
    boolean isUiThread();
}
