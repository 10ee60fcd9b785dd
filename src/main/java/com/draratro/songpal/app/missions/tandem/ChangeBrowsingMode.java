/*
 * Drives a device's browse mode over a Tandem link. It sends enter and exit browse requests for
 * one source and, when entering, blocks the caller until the device reports that preparation is
 * complete or that browsing closed. The constructor registers a command handler whose payload
 * callback feeds onReceived. The handler field also serves as the pending flag: onReceived clears
 * it under the lock and signals the waiting thread, and after that it ignores further payloads.
 * sendAndAwait skips the wait when the field is already null.
 */
package com.draratro.songpal.app.missions.tandem;

import com.draratro.songpal.tandemfamily.message.common.PayloadCommon;
import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.command.BrowseCommand;
import com.draratro.songpal.tandemfamily.message.tandem.command.BrowseNotify;
import com.draratro.songpal.tandemfamily.message.tandem.command.BrowseStatus;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectReq;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceId;
import com.draratro.songpal.tandemfamily.tandem.CommandHandler;
import com.draratro.songpal.tandemfamily.tandem.Tandem;
import com.draratro.songpal.util.SpLog;

import java.io.IOException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class ChangeBrowsingMode {
    private static final String logTag = ChangeBrowsingMode.class.getSimpleName();

    /**
     * Chooses the entrance value that enterBrowseMode puts in the item number field: AccDependent
     * sends ENTERING_LAYER_DEPENDS_ON_ACC and Root sends ENTERING_TO_ROOT_LAYER.
     */
    public enum StartPosition {
        AccDependent,
        Root
    }

    /**
     * Guards the handler field and the wait. receivedSignal is signalled when a PREPARATION_COMP
     * status for this source or any CLOSE_BROWSE notify arrives.
     */
    private final ReentrantLock lock = new ReentrantLock();
    private final Condition receivedSignal = lock.newCondition();

    private final Tandem tandem;
    /**
     * The source byte and source number are copied into every request, and sourceId also filters
     * incoming BrowseStatus messages.
     */
    private byte sourceId;
    private int srcNum;
    private CommandHandler handler;

    /**
     * Sends the command, then waits up to 60 seconds for onReceived to signal. Returns true on a
     * signal or when no wait is needed, and false if the thread is interrupted during the wait.
     * Throws TimeoutException when the wait runs out, and CancellationException if the thread is
     * already interrupted right after sending.
     */
    private boolean sendAndAwait(BrowseCommand command)
            throws IOException, InterruptedException, TimeoutException {
        tandem.sendPayload(command);
        checkInterrupted();

        try {
            lock.lock();
            // Wait only while the handler is still waiting for the device's answer
            if (handler != null && !receivedSignal.await(60000, TimeUnit.MILLISECONDS)) {
                throw new TimeoutException("Receiving entering browse command timeout");
            }
        } catch (InterruptedException e) {
            SpLog.debug(logTag, "executeCommand Exception");
            // An interrupt during await is turned into a false result, so the caller sees a failed
            // enter rather than an InterruptedException.
            return false;
        } finally {
            lock.unlock();
        }
        SpLog.debug(logTag, "executeCommand return true");
        return true;
    }

    private ChangeBrowsingMode(Tandem tandem, byte sourceId, int srcNum) {
        this.tandem = tandem;
        this.sourceId = sourceId;
        this.srcNum = srcNum;

        // Only onPayload acts; common payloads and connect requests are ignored.
        handler = new CommandHandler() {
            @Override
            public void onCommonPayload(PayloadCommon payload) {
            }

            @Override
            public void onPayload(Payload payload) {
                onReceived(payload);
            }

            @Override
            public void onConnectReq(ConnectReq message, boolean fromBackup) {
            }
        };
        // Registration happens in the constructor, so replies are seen as soon as create returns.
        // This class never calls removeCommandHandler; clearing the field only stops onReceived
        // from acting.
        tandem.addCommandHandler(handler);
    }

    public static ChangeBrowsingMode create(Tandem tandem, byte sourceId, int srcNum) {
        return new ChangeBrowsingMode(tandem, sourceId, srcNum);
    }

    /**
     * After this, onReceived ignores payloads and a later sendAndAwait returns true without
     * waiting. It does not signal, so a thread already in await stays there until a signal or the
     * timeout.
     */
    public void clearHandler(){
        handler=null;
    }

    public boolean enterBrowseMode(StartPosition startPosition)
            throws IOException, InterruptedException, TimeoutException {
        BrowseCommand command = new BrowseCommand();
        command.setBufferSize(tandem.getCapability().protocolVersion);
        command.setSourceId(SourceId.fromByteCode(sourceId));
        command.setReqType(BrowseCommand.BrowseReqType.ENTER_BROWSE_MODE);
        SpLog.debug(logTag, "executeEnter startPosition  " + startPosition);
        if (startPosition == StartPosition.AccDependent) {
            command.setItemNumber(BrowseCommand.BrowseEntrance.ENTERING_LAYER_DEPENDS_ON_ACC.getUnsignedCode());
        } else {
            command.setItemNumber(BrowseCommand.BrowseEntrance.ENTERING_TO_ROOT_LAYER.getUnsignedCode());
        }
        // srcNum travels in the option field for both enter and exit.
        command.setOption(srcNum);
        return sendAndAwait(command);
    }

    /**
     * Sends EXIT_BROWSE_MODE and returns true as soon as sendPayload returns, without waiting for
     * any reply.
     */
    public boolean exitBrowseMode() throws IOException, InterruptedException {
        BrowseCommand command = new BrowseCommand();
        command.setBufferSize(tandem.getCapability().protocolVersion);
        command.setSourceId(SourceId.fromByteCode(sourceId));
        command.setReqType(BrowseCommand.BrowseReqType.EXIT_BROWSE_MODE);
        command.setOption(srcNum);
        tandem.sendPayload(command);
        return true;
    }

    /**
     * Runs on the thread that delivers payloads to handlers. A BrowseStatus counts only when its
     * source equals this instance's source and its status is PREPARATION_COMP, while a
     * BrowseNotify counts on CLOSE_BROWSE whatever its source. Either one clears handler and wakes
     * the waiter, so the first such message ends the wait and later ones are dropped.
     */
    void onReceived(Payload receivedPayload) {
        if (handler != null) {
            if (receivedPayload instanceof BrowseStatus) {
                SpLog.verbose(logTag, "onReceived: " + Command.fromCode(receivedPayload.getCommandCode()));
                SourceId expectedSourceId = SourceId.fromByteCode(sourceId);
                BrowseStatus browseStatus = (BrowseStatus) receivedPayload;
                BrowseStatus.BrowsingStatus status = browseStatus.getStatus();
                if(browseStatus.getSourceId() == expectedSourceId) {
                    int layer = browseStatus.getLayer();
                    // This local srcNum shadows the field and is only logged.
                    int srcNum = browseStatus.getOption();
                    SpLog.debug(logTag, "onReceive() : " + status.name() + " : layer = " + layer + " : src num = " + srcNum);
                    switch (status) {
                        case PREPARATION_COMP:
                            try {
                                lock.lock();
                                handler = null;
                                receivedSignal.signalAll();
                            } finally {
                                lock.unlock();
                            }
                            break;
                        default:
                            break;
                    }

                }

            } else if (receivedPayload instanceof BrowseNotify) {
                BrowseNotify notify = (BrowseNotify) receivedPayload;
                BrowseNotify.BrowseEvent event = notify.getEvent();
                switch (event) {
                    case CLOSE_BROWSE:
                        try {
                            lock.lock();
                            handler = null;
                            receivedSignal.signalAll();
                        } finally {
                            lock.unlock();
                        }
                        break;
                    default:
                        break;
                }
            }

        }
    }

    /**
     * Reads the interrupt flag without clearing it and turns it into an unchecked
     * CancellationException.
     */
    protected final void checkInterrupted() {
        if (Thread.currentThread().isInterrupted()) {
            throw new CancellationException("Task Cancelled");
        }
    }
}
