package com.draratro.songpal.util;

import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * The Future of a task that was never run: it is cancelled from the start.
 */
public class CancelledFuture<V> implements Future<V> {

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return false;
    }

    @Override
    public boolean isCancelled() {
        return true;
    }

    @Override
    public boolean isDone() {
        return true;
    }

    @Override
    public V get() {
        throw new CancellationException("Task was not run");
    }

    @Override
    public V get(long timeout, TimeUnit unit) {
        throw new CancellationException("Task was not run");
    }
}
