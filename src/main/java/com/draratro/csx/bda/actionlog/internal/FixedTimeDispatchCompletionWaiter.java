/*
 * Waits by sleeping five seconds whatever the dispatch progress, ending early only when
 * interrupted.
 */
package com.draratro.csx.bda.actionlog.internal;

public final class FixedTimeDispatchCompletionWaiter implements DispatchCompletionWaiter {

    @Override
    public void await() throws InterruptedException {
        Thread.sleep(5000L);
    }

}
