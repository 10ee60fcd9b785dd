/*
 * Signals when a Tandem session's initial link completes, so a caller can block on the exposed
 * latch: a completed link counts it down, and a closed session fails it with an IOException.
 */
package com.draratro.songpal.tandemfamily.ip;

import com.draratro.songpal.tandemfamily.SessionHandler;
import com.draratro.songpal.tandemfamily.tandem.Tandem;
import com.draratro.songpal.util.FailSensitiveLatch;
import com.draratro.songpal.util.SpLog;

import java.io.IOException;

public class AwaitableSessionHandler implements SessionHandler {

    private static final String logTag = AwaitableSessionHandler.class.getSimpleName();

    /**
     * Count of one: the first completed link releases every waiter.
     */
    final FailSensitiveLatch latch = new FailSensitiveLatch(1);

    public FailSensitiveLatch getLatch() {
        return latch;
    }

    @Override
    public void onInitialLinkCompleted(Tandem tandem) {
        SpLog.debug(logTag, "Initial link request completed");
        latch.countDown();
    }

    @Override
    public void onSessionClosed(Tandem tandem) {
        latch.fail(new IOException("Session closed"));
    }
}
