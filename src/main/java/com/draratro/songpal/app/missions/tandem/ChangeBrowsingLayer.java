/*
 * Moves a Tandem device's browse view one layer down or up for a fixed source and blocks the
 * caller until the device reports the layer prepared. The constructor registers a handler that
 * passes payloads to onReceived. Each goTo call sends a BrowseCommand and then waits on a lock
 * condition for up to ten seconds. A PREPARATION_COMP status for the same source, or cancel,
 * clears commandHandler and wakes the waiter; the cleared field then stops further waits and
 * further status handling.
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

public class ChangeBrowsingLayer {
    private static final String logTag = ChangeBrowsingLayer.class.getSimpleName();
    private final Tandem tandem;
    /**
     * Guards clearing commandHandler and the layer condition; await releases it while waiting.
     */
    private final ReentrantLock lock = new ReentrantLock();

    // Signalled when the device reports that the requested layer is prepared.
    private final Condition layerCondition = lock.newCondition();

    /**
     * Null after preparation completes or after cancel, so it also serves as the done flag checked
     * before waiting and on each received payload.
     */
    private CommandHandler commandHandler;
    private byte sourceId;
    private int layerIndex;

    private ChangeBrowsingLayer(final Tandem tandem, final byte sourceId, final int layerIndex) {
        this.tandem = tandem;
        this.sourceId = sourceId;
        this.layerIndex = layerIndex;

        commandHandler = new CommandHandler() {
            @Override
            public void onCommonPayload(PayloadCommon common) {
            }

            @Override
            public void onPayload(Payload payload) {
                onReceived(payload);
            }

            @Override
            public void onConnectReq(ConnectReq request, boolean sendResponse) {
            }
        };

        tandem.addCommandHandler(commandHandler);
    }

    private boolean sendAndAwait(final BrowseCommand command)
            throws IOException, InterruptedException, TimeoutException{
        // The command is sent before the lock is taken. A thread that is already interrupted at
        // this point gets a CancellationException instead of waiting.
        tandem.sendPayload(command);
        checkNotInterrupted();

        try {
            lock.lock();
            // Once the handler is cleared, the method returns true at once without waiting.
            if (commandHandler != null) {
                final long timeoutMsec = 10 * 1000;
                // await returns false after 10000 ms, which becomes a TimeoutException; a wake-up
                // from signalAll leads to a true result.
                if (!layerCondition.await(timeoutMsec, TimeUnit.MILLISECONDS)) {
                    throw new TimeoutException("Receiving entering browse command timeout");
                }
            }
            return true;
        } catch (InterruptedException e) {
            return false;
        } finally {
            lock.unlock();
        }
    }

    public static ChangeBrowsingLayer create(final Tandem tandem, final byte sourceId, final int layerIndex) {
        return new ChangeBrowsingLayer(tandem, sourceId, layerIndex);
    }

    /**
     * A wait already in progress is woken, and later calls return without waiting.
     */
    public void cancel() {
        try {
            lock.lock();
            commandHandler = null;
            layerCondition.signalAll();
        } finally {
            lock.unlock();
        }
    }

    public boolean goToNextLayer(final int index)
            throws IOException, InterruptedException, TimeoutException {

        SpLog.debug(logTag, "executeGoDown  index: " + index);

        final BrowseCommand cmdGoDown = new BrowseCommand();
        // The buffer size is taken from the device's protocol version.
        cmdGoDown.setBufferSize(tandem.getCapability().protocolVersion);

        cmdGoDown.setSourceId(SourceId.fromByteCode(sourceId));
        cmdGoDown.setReqType(BrowseCommand.BrowseReqType.GO_TO_NEXT_LAYER);
        // index picks the item to enter, while the layerIndex given to create goes in the option
        // field.
        cmdGoDown.setItemNumber(index);
        cmdGoDown.setOption(layerIndex);

        return sendAndAwait(cmdGoDown);
    }

    public boolean goToPreviousLayer() throws IOException, InterruptedException, TimeoutException {
        SpLog.debug(logTag, "executeGoUp");

        final BrowseCommand cmdGoUp = new BrowseCommand();
        cmdGoUp.setBufferSize(tandem.getCapability().protocolVersion);

        cmdGoUp.setSourceId(SourceId.fromByteCode(sourceId));
        // Going back up sets no item number, only the source, request type and option.
        cmdGoUp.setReqType(BrowseCommand.BrowseReqType.BACK_PREVIOUS_LAYER);
        cmdGoUp.setOption(layerIndex);

        return sendAndAwait(cmdGoUp);
    }

    void onReceived(final Payload payload) {
        if (commandHandler == null) {
            return;
        }

        if (payload instanceof BrowseStatus) {
            SpLog.info(logTag, "onReceived: " + Command.fromCode(payload.getCommandCode()));
            // The stored byte is converted on each payload so it can be compared with the status's
            // source by identity.
            final SourceId sourceId = SourceId.fromByteCode(this.sourceId);
            final BrowseStatus status = (BrowseStatus) payload;
            final BrowseStatus.BrowsingStatus browsingStatus = status.getStatus();

            if (status.getSourceId() == sourceId) {
                final int layer = status.getLayer();
                final int option = status.getOption();
                SpLog.debug(logTag, "onReceive() : " + browsingStatus.name() + " : layer = " + layer + " : src num = " + option);
                switch (browsingStatus) {
                    // Only PREPARATION_COMP ends the wait. Other statuses, and statuses for other
                    // sources, are only logged or dropped.
                    case PREPARATION_COMP:
                        try {
                            lock.lock();
                            commandHandler = null;
                            layerCondition.signalAll();
                        } finally {
                            lock.unlock();
                        }
                        break;
                    default:
                        break;
                }
            }
        } else if (payload instanceof BrowseNotify) {
            // BrowseNotify events are read but cause no action.
            final BrowseNotify browseNotify = (BrowseNotify) payload;
            final BrowseNotify.BrowseEvent event = browseNotify.getEvent();
            switch (event) {
                default:
                    break;
            }
        }
    }

    protected final void checkNotInterrupted() {
        // Throws the unchecked CancellationException rather than returning, so it reaches callers
        // of the goTo methods.
        if (Thread.currentThread().isInterrupted()) {
            throw new CancellationException("Task Cancelled");
        }
    }
}
