/*
 * Asks the source device to enter firmware update mode and reports the outcome as a Result value.
 * onPayload turns replies and status notifications into flags and the result field, and releases a
 * one-shot latch when the outcome is settled. run sends the request on a background thread and
 * waits on that latch for up to 20 seconds. result starts as OTHER_ERROR and becomes SUCCESS only
 * after both an OK reply and an IDLE status have arrived, and cancel lets a caller end the wait
 * with CANCELED.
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

public class EnterFwUpdateMode implements Executor<EnterFwUpdateMode.Result> {
    private static final String logTag = EnterFwUpdateMode.class.getSimpleName();
    private final TandemCommandSender sender;
    private CountDownLatch latch = new CountDownLatch(1);
    private boolean okReceived;
    private boolean idleReported;
    /**
     * Default outcome when the wait ends without a more specific value, for example on timeout or
     * when a status change ends it.
     */
    private Result result = Result.OTHER_ERROR;

    public EnterFwUpdateMode(TandemCommandSender sender) {
        this.sender = sender;
    }

    /**
     * IDLE arms the idle flag. A non-IDLE status after it clears the flag and ends the wait,
     * leaving result at whatever it held, normally OTHER_ERROR.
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
        if (payload.getRequestType() != UpdateRequestType.ENTER_FW_UPDATE_MODE) {
            return;
        }

        // OK is only half of success, and the wait continues until IDLE is also reported.
        if (payload.getResult() == UpdtRetCommand.Result.OK) {
            okReceived = true;
        } else {
            // Two known error codes map to NEED_CHARGE and BATTERY_HOT, and any other error keeps
            // OTHER_ERROR; every non-OK reply ends the wait.
            if (payload.getResult() == UpdtRetCommand.Result.ERROR_NEED_POWER_CABLE_CONNECTED_AND_ENOUGH_BATTERY) {
                result = Result.NEED_CHARGE;
            } else if (payload.getResult() == UpdtRetCommand.Result.ERROR_TEMPERATURE_IS_TOO_HIGH) {
                result = Result.BATTERY_HOT;
            }
            latch.countDown();
        }
    }

    @Override
    public void onPayload(PayloadCommon payload) {
        if (payload instanceof UpdtRetCommand) {
            onResult((UpdtRetCommand) payload);
        } else if (payload instanceof UpdtNtfyStatus) {
            onStatus((UpdtNtfyStatus) payload);
        }

        // The reply and IDLE may arrive in either order; whichever completes the pair sets SUCCESS
        // and opens the latch.
        if (okReceived && idleReported) {
            result = Result.SUCCESS;
            latch.countDown();
        }
    }

    @Override
    public void cancel() {
        // result is set before the latch is released so that the waiting thread reads CANCELED
        // when it wakes.
        result = Result.CANCELED;
        latch.countDown();
    }

    @Override
    public Future<Result> run() {
        SpLog.debug(logTag, "run");

        return ThreadProvider.submit(new Callable<Result>() {
            @Override
            public Result call() throws InterruptedException {
                UpdtSetCommand request = new UpdtSetCommand(UpdateRequestType.ENTER_FW_UPDATE_MODE);
                boolean success = sender.send(request);
                // A failed send returns OTHER_ERROR at once without waiting.
                if (!success) {
                    return Result.OTHER_ERROR;
                }

                // Returns whatever result holds when the latch opens or the 20 seconds run out.
                latch.await(20, TimeUnit.SECONDS);
                return result;
            }
        });
    }

    /**
     * Result to enter FW update mode.
     */
    public enum Result {
        /**
         * FW Update mode is entered successfully.
         */
        SUCCESS,

        /**
         * Other error is happened.
         */
        OTHER_ERROR,

        /**
         * Source device needs a connected power cable and enough battery.
         */
        NEED_CHARGE,

        /**
         * Source device is hot.
         */
        BATTERY_HOT,

        /**
         * Canceled.
         */
        CANCELED,
    }
}
