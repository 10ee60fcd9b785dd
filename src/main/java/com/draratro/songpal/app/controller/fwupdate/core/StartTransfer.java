/*
 * Asks the device to start a firmware data transfer, described by file name, sizes, version and
 * MAC data, and reports the outcome through a Future. run sends an UpdtSetCommand with
 * START_TRANSFER on a ThreadProvider task and blocks on a one-count latch for up to 150 seconds.
 * onPayload takes device replies and status notifications, records the outcome in result and opens
 * the latch. onPayload and cancel are synchronized, so the flags and result change under one lock.
 * The waiting task reads result only after the latch opens.
 */
package com.draratro.songpal.app.controller.fwupdate.core;

import com.draratro.songpal.tandemfamily.message.common.PayloadCommon;
import com.draratro.songpal.tandemfamily.message.common.command.UpdtNtfyStatus;
import com.draratro.songpal.tandemfamily.message.common.command.UpdtRetCommand;
import com.draratro.songpal.tandemfamily.message.common.command.UpdtRetCommand.UpdtRetCommandDetailStartTransfer;
import com.draratro.songpal.tandemfamily.message.common.command.UpdtSetCommand;
import com.draratro.songpal.tandemfamily.message.common.command.UpdtSetCommand.UpdtSetCommandDetailStartTransfer;
import com.draratro.songpal.tandemfamily.message.common.param.MacType;
import com.draratro.songpal.tandemfamily.message.common.param.UpdateRequestType;
import com.draratro.songpal.tandemfamily.message.common.param.UpdateStatus;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * StartTransfer
 */

public class StartTransfer implements Executor<StartTransfer.Result> {

    private static final String TAG = StartTransfer.class.getSimpleName();

    private final TandemCommandSender commandSender;
    private CountDownLatch latch = new CountDownLatch(1);
    private Result result;
    private final String fileName;
    private final int fileSize;
    private final int dataSize;
    private final String version;
    private final MacType macType;
    private final byte[] macData;
    /**
     * Set when the device answers START_TRANSFER with OK.
     */
    private boolean accepted;
    /**
     * Set by a DATA_RECEIVING status and cleared by any later status other than DATA_RECEIVING or
     * NOT_READY.
     */
    private boolean dataReceiving;

    public StartTransfer(final TandemCommandSender commandSender,
                         final String fileName,
                         final int fileSize,
                         final int dataSize,
                         final String version,
                         final MacType macType,
                         final byte[] macData) {
        this.commandSender = commandSender;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.dataSize = dataSize;
        this.version = version;
        this.macType = macType;
        this.macData = macData;
    }

    @Override
    public synchronized void cancel() {
        finish(Result.State.CANCELED_FROM_USER);
    }

    @Override
    public synchronized void onPayload(PayloadCommon payload) {

        if (payload instanceof UpdtRetCommand) {
            onRetCommand((UpdtRetCommand) payload);
        } else if (payload instanceof UpdtNtfyStatus) {
            onNotifyStatus((UpdtNtfyStatus) payload);
        }

        // Success needs both an OK reply and a DATA_RECEIVING status, in either order; for
        // example, OK followed by DATA_RECEIVING opens the latch on the second payload.
        if (accepted && dataReceiving) {
            latch.countDown();
        }
    }

    @Override
    public Future<Result> run() {
        SpLog.debug(TAG, "run");

        return ThreadProvider.submit(new Callable<Result>() {
            @Override
            public Result call() throws InterruptedException {

                final UpdtSetCommandDetailStartTransfer detail =
                        new UpdtSetCommandDetailStartTransfer(fileName, fileSize, dataSize, version, macType, macData);
                final UpdtSetCommand command = new UpdtSetCommand(UpdateRequestType.START_TRANSFER, detail);

                if (!commandSender.send(command)) {
                    return null;
                }

                //2.5min
                if (!latch.await(150, TimeUnit.SECONDS)) {
                    // A timeout returns null, just as a failed send does.
                    return null;
                }
                // result can still be null here, for example after an error reply other than
                // ERROR_NO_NEED_OF_DATA_TRANSFER.
                return result;
            }
        });
    }

    private void onNotifyStatus(UpdtNtfyStatus notifyStatus) {

        if (notifyStatus.getStatus() == UpdateStatus.DATA_RECEIVING) {
            dataReceiving = true;
            return;
        }

        // NOT_READY ends the wait with CANCELED_FROM_AUDIO_DEVICE and replaces any result set by
        // an earlier OK reply.
        if (notifyStatus.getStatus() == UpdateStatus.NOT_READY) {
            finish(Result.State.CANCELED_FROM_AUDIO_DEVICE);
            return;
        }

        // Any other status that arrives after DATA_RECEIVING clears the flag and opens the latch,
        // so the task returns whatever result holds at that point.
        if (dataReceiving) {
            dataReceiving = false;
            latch.countDown();
        }
    }

    private void onRetCommand(final UpdtRetCommand cmd) {

        // Replies to other request types are ignored.
        if (cmd.getRequestType() == UpdateRequestType.START_TRANSFER) {
            if (cmd.getResult() == UpdtRetCommand.Result.OK) {
                accepted = true;
                // An OK reply without a start-transfer detail sets accepted but leaves result
                // unchanged.
                if (cmd.getDetail() instanceof UpdtRetCommandDetailStartTransfer) {
                    result = new Result(Result.State.SUCCESS, (UpdtRetCommandDetailStartTransfer) cmd.getDetail());
                }
            } else if (cmd.getResult() == UpdtRetCommand.Result.ERROR_NO_NEED_OF_DATA_TRANSFER) {
                result = new Result(Result.State.NO_NEED_TRANSFER, null);
                latch.countDown();

            } else {
                // Other errors open the latch without setting result, so the task returns null
                // unless an earlier payload already set it.
                latch.countDown();
            }
        }
    }

    /**
     * Overwrites result with a state that has no detail and opens the latch; user cancel and
     * device NOT_READY both end this way.
     */
    private void finish(Result.State state) {
        result = new Result(state, null);
        latch.countDown();
    }

    /**
     * Holds the outcome state and, for SUCCESS, the offset and length the device reported; both
     * stay 0 when no detail is given.
     */
    public static class Result {

        enum State {
            SUCCESS, NO_NEED_TRANSFER, CANCELED_FROM_AUDIO_DEVICE, CANCELED_FROM_USER;
        }

        private final State state;
        private int offset;
        private int length;

        Result(State state, UpdtRetCommandDetailStartTransfer detail) {
            this.state = state;
            if (detail != null) {
                // offset is the detail's first value and length its second.
                this.offset = detail.getFirstValue();
                this.length = detail.getSecondValue();
            }
        }

        public int getOffset() {
            return offset;
        }

        public int getLength() {
            return length;
        }

        public State getState() {
            return state;
        }
    }
}
