/*
 * Sends a finish-transfer request to the source device and reports true once the device has
 * replied OK and reported an IDLE status. The caller feeds incoming payloads to onPayload, which
 * sets two flags and opens a one-shot latch. run sends the request on a background thread and
 * waits on that latch for up to 20 seconds. An error reply, a status change away from IDLE, cancel
 * or the timeout end the wait, and the result is then true only when both flags are set.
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

public class FinishTransfer implements Executor<Boolean> {
    private static final String logTag = FinishTransfer.class.getSimpleName();
    private final TandemCommandSender sender;
    private CountDownLatch latch = new CountDownLatch(1);
    private boolean okReceived;
    private boolean idleReported;

    public FinishTransfer(TandemCommandSender sender) {
        this.sender = sender;
    }

    /**
     * IDLE arms the flag, and a following non-IDLE status clears it and ends the wait. For
     * example, IDLE followed by UPDATING makes run return false.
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
        // Replies to other request types are ignored.
        if (payload.getRequestType() != UpdateRequestType.FINISH_TRANSFER) {
            return;
        }

        // OK records acceptance only; any other result ends the wait.
        if (payload.getResult() == UpdtRetCommand.Result.OK) {
            okReceived = true;
        } else {
            latch.countDown();
        }
    }

    @Override
    public void onPayload(PayloadCommon payload) {
        // Payloads are dropped once the latch is open, so the flags stay as run reads them.
        if (latch.getCount() == 0) {
            return;
        }
        if (payload instanceof UpdtRetCommand) {
            onResult((UpdtRetCommand) payload);
        } else if (payload instanceof UpdtNtfyStatus) {
            onStatus((UpdtNtfyStatus) payload);
        }

        if (okReceived && idleReported) {
            latch.countDown();
        }
    }

    @Override
    public void cancel() {
        // Releasing the latch makes run return at once, and it returns true only if both flags
        // were already set.
        latch.countDown();
    }

    @Override
    public Future<Boolean> run() {
        SpLog.debug(logTag, "run");

        return ThreadProvider.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() throws InterruptedException {
                UpdtSetCommand request = new UpdtSetCommand(UpdateRequestType.FINISH_TRANSFER);
                boolean success = sender.send(request);
                if (!success) {
                    // A failed send returns false without waiting.
                    return false;
                }

                // The await result is ignored; the two flags decide the answer.
                latch.await(20, TimeUnit.SECONDS);
                return okReceived && idleReported;
            }
        });
    }
}
