package com.draratro.songpal.util;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Turns an asynchronous callback into a synchronous call: the callback sets the result or the
 * error, the caller waits for either. Only the first of them counts.
 *
 * @param <T> type of the result.
 */
public class AsyncSerializer<T> {

    private final CountDownLatch latch = new CountDownLatch(1);

    private T result;

    private Object error;

    private boolean faulted;

    public synchronized void setResult(T result) {
        if (latch.getCount() == 0) {
            return;
        }
        this.result = result;
        latch.countDown();
    }

    /**
     * @param error what went wrong (an error code, an exception ...), may be null.
     */
    public synchronized void setError(Object error) {
        if (latch.getCount() == 0) {
            return;
        }
        this.error = error;
        this.faulted = true;
        latch.countDown();
    }

    /**
     * @return the error set by {@link #setError(Object)}, or null.
     */
    public synchronized Object getError() {
        return error;
    }

    /**
     * Waits without a time limit.
     *
     * @return the result.
     * @throws FaultedException if an error was set instead.
     */
    public T getResult() throws InterruptedException, FaultedException {
        latch.await();
        return take();
    }

    /**
     * @return the result.
     * @throws TimeoutException if neither result nor error came in time.
     * @throws FaultedException if an error was set instead.
     */
    public T getResult(long timeout, TimeUnit unit)
            throws InterruptedException, TimeoutException, FaultedException {
        if (!latch.await(timeout, unit)) {
            throw new TimeoutException("No result within " + timeout + " " + unit);
        }
        return take();
    }

    private synchronized T take() throws FaultedException {
        if (faulted) {
            throw new FaultedException(error);
        }
        return result;
    }
}
