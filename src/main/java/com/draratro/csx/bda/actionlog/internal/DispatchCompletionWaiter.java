/*
 * Blocks the caller until dispatch counts as complete; interruption surfaces as
 * InterruptedException.
 */
package com.draratro.csx.bda.actionlog.internal;

public interface DispatchCompletionWaiter {

    public void await() throws InterruptedException;

}
