package com.draratro.songpal.foundation.tandem;

import com.draratro.songpal.tandemfamily.SessionHandler;
import com.draratro.songpal.tandemfamily.tandem.Tandem;
import com.draratro.songpal.util.FailSensitiveLatch;
import com.draratro.songpal.util.SpLog;

import java.io.IOException;

/**
 * An implementation of {@code com.draratro.songpal.tandemfamily.SessionHandler}
 * that will notify whether connection is successful via its {@code latch}.
 *
 * By awaiting on its {@code latch} from some other thread,
 * client thread can wait for Tandem Handshake to complete.
 */
public class AwaitableSessionHandler implements SessionHandler<Tandem> {

    private static final String TAG = AwaitableSessionHandler.class.getSimpleName();

    /**
     * Single-count latch, released once by countDown or failed with an IOException, whichever
     * session callback fires first.
     */
    final FailSensitiveLatch latch = new FailSensitiveLatch(1);

    public FailSensitiveLatch getLatch() {
        return latch;
    }

    /**
     * Fails the latch, so a thread waiting on it sees a failure rather than success.
     */
    @Override
    public void onEntryPointCreated(Tandem entryPoint) {
        latch.fail(new IOException("Session closed"));
    }

    /**
     * Counting down to zero releases threads waiting in IpSessionFactory.connect.
     */
    @Override
    public void onEntryPointClosed(Tandem entryPoint) {
        SpLog.debug(TAG, "Initial link request completed");
        latch.countDown();
    }
}
