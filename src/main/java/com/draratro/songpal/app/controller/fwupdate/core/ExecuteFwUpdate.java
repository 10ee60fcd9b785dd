/*
 * Sends the execute-firmware-update command with the firmware version and file list, and returns
 * the required time the device reports. onPayload records an OK reply, whose detail supplies the
 * Result, and an UPDATING status. The one-shot latch opens when both have arrived, on a non-OK
 * reply, when UPDATING is followed by another status, or on cancel. run sends the command on a
 * background thread and waits up to 20 seconds. It returns null on a failed send or a timeout, and
 * otherwise returns result, which stays null if no OK reply with a valid detail came.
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

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class ExecuteFwUpdate implements Executor<ExecuteFwUpdate.Result> {
    private static final String logTag = ExecuteFwUpdate.class.getSimpleName();
    private final TandemCommandSender sender;
    private String firmwareVersion;
    private List<String> firmwareFiles;
    private CountDownLatch latch = new CountDownLatch(1);
    private boolean resultOk;
    /**
     * Completion here pairs an OK reply with an UPDATING status, not with IDLE.
     */
    private boolean updatingReported;
    private Result result;

    public ExecuteFwUpdate(TandemCommandSender sender, String firmwareVersion, List<String> firmwareFiles) {
        this.sender = sender;
        this.firmwareVersion = firmwareVersion;
        this.firmwareFiles = firmwareFiles;
    }

    /**
     * A status other than UPDATING that follows UPDATING clears the flag and ends the wait; any
     * Result already stored from an OK reply is kept and returned.
     */
    private void onStatus(UpdtNtfyStatus payload) {
        if (payload.getStatus() == UpdateStatus.UPDATING) {
            updatingReported = true;
        } else {
            if (updatingReported) {
                updatingReported = false;
                latch.countDown();
            }
        }
    }

    private void onResult(UpdtRetCommand payload) {
        // Replies to other request types are ignored.
        if (payload.getRequestType() != UpdateRequestType.EXECUTE_FW_UPDATE) {
            return;
        }

        if (payload.getResult() == UpdtRetCommand.Result.OK) {
            UpdtRetCommand.UpdtRetCommandDetailExecuteFwUpdate detail;
            // Only an execute-update detail carries the required time. Any other detail is logged
            // and leaves result unset, although the reply still counts as OK.
            if (payload.getDetail() instanceof UpdtRetCommand.UpdtRetCommandDetailExecuteFwUpdate) {
                detail = (UpdtRetCommand.UpdtRetCommandDetailExecuteFwUpdate) payload.getDetail();
                // Stored as soon as the OK reply arrives. Run returns null instead if the 20
                // second wait times out.
                result = new Result(detail.getValue());
            } else {
                SpLog.debug(logTag, "Format error of UpdtRetCommand. Required time is not set.");
            }

            // This is set even when the detail was unusable, so the wait can finish normally with
            // result still null.
            resultOk = true;
        } else {
            // A non-OK reply ends the wait, and run returns null unless an earlier OK had stored a
            // Result.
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

        // The reply and the UPDATING status may come in either order; whichever completes the pair
        // opens the latch.
        if (resultOk && updatingReported) {
            latch.countDown();
        }
    }

    @Override
    public void cancel() {
        // Opening the latch makes run return at once with the current result, which is null if no
        // OK reply has arrived yet.
        latch.countDown();
    }

    @Override
    public Future<Result> run() {
        SpLog.debug(logTag, "run");


        return ThreadProvider.submit(new Callable<Result>() {
            @Override
            public Result call() throws InterruptedException {
                UpdtSetCommand.UpdtSetCommandDetailExecuteFwUpdate detail;
                detail = new UpdtSetCommand.UpdtSetCommandDetailExecuteFwUpdate(
                        firmwareVersion, firmwareFiles);
                UpdtSetCommand request = new UpdtSetCommand(UpdateRequestType.EXECUTE_FW_UPDATE, detail);
                boolean success = sender.send(request);
                if (!success) {
                    return null;
                }

                // await gives false only when the 20 seconds run out. Cancel and every other
                // release give true and fall through to returning result.
                if (!latch.await(20, TimeUnit.SECONDS)) {
                    return null;
                }
                return result;
            }
        });
    }

    /**
     * Result of execute FW Update command.
     */
    public static class Result {
        /**
         * The integer value is copied as-is from the reply detail.
         */
        private int requiredTime;

        Result(int requiredTime) {
            this.requiredTime = requiredTime;
        }

        /**
         * Return the time necessary for FW update.
         *
         * @return time necessary for FW update.
         */
        public int getRequiredTime() {
            return requiredTime;
        }
    }
}
