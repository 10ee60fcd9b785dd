/*
 * Restarts a Tandem link and blocks until the device answers with a ConnectReq, or until ten
 * seconds pass. The constructor registers a command handler on the Tandem, and that handler's
 * onConnectReq opens a one-shot latch. call() then sends the restart request and waits on the
 * latch. The handler is registered before call() runs, so a ConnectReq that arrives between the
 * send and the wait still opens the latch.
 */
package com.draratro.songpal.tandemfamily.tandem;

import com.draratro.songpal.tandemfamily.message.common.PayloadCommon;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectReq;
import com.draratro.songpal.util.SpLog;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class LinkRefreshTask implements Callable<Void> {
    private static final String TAG = LinkRefreshTask.class.getSimpleName();

    private final Tandem tandem;

    /**
     * With a count of one, the first ConnectReq opens the latch and later ones change nothing.
     */
    private final CountDownLatch connectReqLatch = new CountDownLatch(1);

    /**
     * Tandem holds handlers only through weak references, so this field is what keeps the handler
     * alive as long as the task. Only ConnectReq matters here, so the other callbacks do nothing.
     */
    private final CommandHandler commandHandler = new CommandHandler() {
        @Override
        public void onCommonPayload(PayloadCommon payloadCommon) {
        }

        @Override
        public void onPayload(Payload payload) {
        }

        @Override
        public void onConnectReq(ConnectReq connectReq, boolean isFirstConnectReq) {
            connectReqLatch.countDown();
        }
    };

    /**
     * It stays -1, so restartLink sends a plain restart without a zone change.
     */
    private byte zone = -1;

    public LinkRefreshTask(Tandem tandem) {
        this.tandem = tandem;
        tandem.addCommandHandler(commandHandler);
    }

    private void throwIfInterrupted() {
        if (Thread.currentThread().isInterrupted()) {
            throw new CancellationException("Task Cancelled");
        }
    }

    @Override
    public final Void call() throws IOException, InterruptedException, TimeoutException {

        // Send CONNECT_RESTART_REQ
        SpLog.debug(TAG, "Send CONNECT_RESTART_REQ");
        tandem.restartLink(zone);

        // Wait for ConnectReq from the device
        if (!connectReqLatch.await(10000, TimeUnit.MILLISECONDS)) {
            throw new TimeoutException("Receiving connect req timeout");
        }
        // If an interrupt arrives after the latch opened, the task ends with a
        // CancellationException rather than success.
        throwIfInterrupted();
        return null;
    }
}
