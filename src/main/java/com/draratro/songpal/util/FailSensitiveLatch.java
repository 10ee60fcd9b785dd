package com.draratro.songpal.util;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A count-down latch that also opens at the first failure, so a waiter for several tasks does not
 * wait for the rest once one has failed.
 */
public class FailSensitiveLatch {

    private final CountDownLatch latch;

    private Exception exception;

    private boolean failed;

    public FailSensitiveLatch(int count) {
        latch = new CountDownLatch(count);
    }

    public void countDown() {
        latch.countDown();
    }

    /**
     * Marks the latch failed and releases the waiters. Only the first failure is kept.
     */
    public synchronized void fail(Exception exception) {
        if (failed) {
            return;
        }
        this.exception = exception;
        failed = true;
        while (latch.getCount() > 0) {
            latch.countDown();
        }
    }

    /**
     * @return true when the count reached zero or a task failed, false on timeout.
     */
    public boolean await(long timeout, TimeUnit unit) throws InterruptedException {
        return latch.await(timeout, unit);
    }

    public synchronized boolean isFailed() {
        return failed;
    }

    /**
     * @return the exception of the first failure, or null.
     */
    public synchronized Exception getException() {
        return exception;
    }
}
