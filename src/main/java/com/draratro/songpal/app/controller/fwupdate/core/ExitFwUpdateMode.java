/*
 * Asks the source device to leave firmware update mode and reports true once the device has both
 * accepted the request and reported a status of INVALID or NOT_READY. The caller feeds incoming
 * payloads to onPayload, which sets two flags and opens a one-shot latch. run sends the request on
 * a background thread and waits on the latch for up to 20 seconds. An error reply, a status change
 * away from INVALID or NOT_READY, cancel or the timeout end the wait, and the result is then true
 * only if both flags are set.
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

public class ExitFwUpdateMode implements Executor<Boolean> {
    private static final String logTag = ExitFwUpdateMode.class.getSimpleName();
    private final TandemCommandSender sender;
    private CountDownLatch latch = new CountDownLatch(1);
    private boolean okReceived;
    private boolean readyReported;

    public ExitFwUpdateMode(TandemCommandSender sender) {
        this.sender = sender;
    }

    private void onStatus(UpdtNtfyStatus payload) {
        // Either INVALID or NOT_READY counts as having left update mode. Any other status after
        // one of them clears the flag and ends the wait, so run returns false.
        if (payload.getStatus() == UpdateStatus.INVALID || payload.getStatus() == UpdateStatus.NOT_READY) {
            readyReported = true;
        } else {
            if (readyReported) {
                readyReported = false;
                latch.countDown();
            }
        }
    }

    private void onResult(UpdtRetCommand payload) {
        // Replies to other request types are ignored.
        if (payload.getRequestType() != UpdateRequestType.EXIT_FW_UPDATE_MODE) {
            return;
        }

        // OK alone does not finish; the wait continues until a qualifying status is also reported.
        // Any other result ends the wait.
        if (payload.getResult() == UpdtRetCommand.Result.OK) {
            okReceived = true;
        } else {
            latch.countDown();
        }
    }

    @Override
    public void onPayload(PayloadCommon payload) {
        // Payloads arriving after the latch has opened are dropped, so the flags that run reads no
        // longer change.
        if (latch.getCount() == 0) {
            return;
        }
        if (payload instanceof UpdtRetCommand) {
            onResult((UpdtRetCommand) payload);
        } else if (payload instanceof UpdtNtfyStatus) {
            onStatus((UpdtNtfyStatus) payload);
        }

        // The reply and the status may come in either order; whichever completes the pair opens
        // the latch.
        if (okReceived && readyReported) {
            latch.countDown();
        }
    }

    @Override
    public void cancel() {
        // Stop waiting for the result
        latch.countDown();
    }

    @Override
    public Future<Boolean> run() {
        SpLog.debug(logTag, "run");

        return ThreadProvider.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() throws InterruptedException {
                UpdtSetCommand request = new UpdtSetCommand(UpdateRequestType.EXIT_FW_UPDATE_MODE);
                boolean success = sender.send(request);
                // A failed send returns false without waiting.
                if (!success) {
                    return false;
                }

                // The await result is ignored; the outcome depends only on the two flags.
                latch.await(20, TimeUnit.SECONDS);
                return okReceived && readyReported;
            }
        });
    }
}
