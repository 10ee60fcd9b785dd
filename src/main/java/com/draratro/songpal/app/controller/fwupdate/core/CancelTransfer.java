/*
 * Sends a cancel-transfer request to the source device and waits on a background thread until the
 * device has both acknowledged it and reported an IDLE status. Incoming payloads reach onPayload,
 * which sets two flags and releases a one-shot latch. run sends the request and then blocks on
 * that latch for up to 20 seconds. The future gives true only when both conditions were seen; a
 * failed send gives false without waiting.
 */
package com.draratro.songpal.app.controller.fwupdate.core;

import com.draratro.songpal.tandemfamily.message.common.PayloadCommon;
import com.draratro.songpal.tandemfamily.message.common.command.UpdtNtfyStatus;
import com.draratro.songpal.tandemfamily.message.common.command.UpdtRetCommand;
import com.draratro.songpal.tandemfamily.message.common.command.UpdtSetCommand;
import com.draratro.songpal.tandemfamily.message.common.param.UpdateRequestType;
import com.draratro.songpal.tandemfamily.message.common.param.UpdateStatus;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class CancelTransfer implements Executor {
    private static final String logTag = CancelTransfer.class.getSimpleName();
    private final TandemCommandSender sender;
    private CountDownLatch latch = new CountDownLatch(1);
    /**
     * Written on the payload thread and read by the waiting thread once the latch opens; volatile
     * makes each write visible there.
     */
    private volatile boolean cancelAcknowledged;
    private volatile boolean idleReported;

    public CancelTransfer(TandemCommandSender sender) {
        this.sender = sender;
    }

    /**
     * An IDLE status arms the idle flag. A later non-IDLE status clears it and ends the wait, so
     * IDLE followed by UPDATING leaves idleReported false and run returns false.
     */
    private void onStatus(UpdtNtfyStatus payload) {
        if (payload.getStatus() == UpdateStatus.IDLE) {
            idleReported = true;
        } else {
            if (idleReported) {
                idleReported = false;
                latch.countDown();
            }
        }
    }

    private void onResult(UpdtRetCommand payload) {
        // Replies to other request types are ignored, so only the cancel reply can change the
        // outcome.
        if (payload.getRequestType() != UpdateRequestType.CANCEL_TRANSFER) {
            return;
        }

        // OK only records the acknowledgement, and the wait goes on until IDLE is also seen; any
        // other result ends the wait at once.
        if (payload.getResult() == UpdtRetCommand.Result.OK) {
            cancelAcknowledged = true;
        } else {
            latch.countDown();
        }
    }

    @Override
    public void onPayload(PayloadCommon payload) {
        // Once the latch is open, further payloads are dropped so the flags that run reads stay
        // fixed.
        if (latch.getCount() == 0) {
            return;
        }
        if (payload instanceof UpdtRetCommand) {
            onResult((UpdtRetCommand) payload);
        } else if (payload instanceof UpdtNtfyStatus) {
            onStatus((UpdtNtfyStatus) payload);
        }

        // The reply and the IDLE status may arrive in either order; whichever one completes the
        // pair opens the latch.
        if (cancelAcknowledged && idleReported) {
            latch.countDown();
        }
    }

    /**
     * Because this does nothing, the request can only end by a reply, a status change or the 20
     * second timeout.
     */
    @Override
    public void cancel() {
        // don't cancel
    }

    @Override
    public Future run() {
        SpLog.debug(logTag, "run");

        return ThreadProvider.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() throws InterruptedException {
                UpdtSetCommand request = new UpdtSetCommand(UpdateRequestType.CANCEL_TRANSFER);
                boolean success = sender.send(request);
                if (!success) {
                    return false;
                }

                // The return value of await is ignored; the answer comes from the two flags alone.
                latch.await(20, TimeUnit.SECONDS);
                return cancelAcknowledged && idleReported;
            }
        });
    }
}
