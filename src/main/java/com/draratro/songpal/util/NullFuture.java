package com.draratro.songpal.util;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * A Future that stands for "nothing started yet": done, with a null result; cancelling it does
 * nothing.
 */
public class NullFuture<V> implements Future<V> {

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        return true;
    }

    @Override
    public V get() {
        return null;
    }

    @Override
    public V get(long timeout, TimeUnit unit) {
        return null;
    }
}
