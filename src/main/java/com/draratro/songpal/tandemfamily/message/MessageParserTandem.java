/*
 * Turns received frames into payload objects and routes them by data type. ACKs go to the entry
 * point core. Tandem data and shot frames are parsed with the Tandem command table and passed to
 * the first-command or Tandem handler. Common data types are parsed with the common command table
 * and passed to the common handler. Non-ACK frames must pass the entry point core's isAcceptable
 * and are acknowledged through it. Empty frames, unknown commands and unknown types are
 * acknowledged without being delivered. All three handlers are held weakly, so the parser does not
 * keep them alive.
 */
package com.draratro.songpal.tandemfamily.message;

import com.draratro.songpal.tandemfamily.EntryPointCoreInterface;
import com.draratro.songpal.tandemfamily.message.common.FrameHandlerCommon;
import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.FrameHandlerTandem;
import com.draratro.songpal.tandemfamily.message.tandem.FrameHandlerTandemFirstCommand;
import com.draratro.songpal.tandemfamily.message.tandem.MessageFrame;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.UnknownCommand;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectReq;
import com.draratro.songpal.util.SpLog;

import java.lang.ref.WeakReference;

public final class MessageParserTandem extends MessageParser {
    private static final String logTag = MessageParserTandem.class.getSimpleName();

    private final WeakReference<FrameHandlerTandemFirstCommand> commandHandler;

    private final WeakReference<FrameHandlerTandem> tandemHandler;

    private final WeakReference<FrameHandlerCommon> commonHandler;

    public MessageParserTandem(FrameHandlerTandemFirstCommand commandHandler,
                               FrameHandlerTandem tandemHandler,
                               FrameHandlerCommon commonHandler) {

        // Only weak references are kept; a handler collected later makes its frames go
        // undelivered, as handled in the dispatch methods below.
        this.commandHandler = new WeakReference<>(commandHandler);

        this.tandemHandler = new WeakReference<>(tandemHandler);

        this.commonHandler = new WeakReference<>(commonHandler);
    }

    @Override
    protected void onFrameReceived2(final DataType dataType, byte sequenceNo,
                                    final byte[] payloadBytes) {
        SpLog.debug(logTag, "onFrameReceived(dataType = " + dataType + ", sequenceNo = " + sequenceNo + ")");

        // In both data branches the first payload byte is read as the command code, so an empty
        // payload is handled as an empty frame.
        if (dataType != DataType.ACK && payloadBytes.length == 0) {
            onEmptyFrame(dataType, sequenceNo);
            return;
        }
        // ACK frames skip the empty-payload test above and never read the payload.
        switch (dataType) {
            case ACK:
                onAck(sequenceNo);
                break;

            case DATA:
            case SHOT:
                //--------------------------------------------------
                // Restore a Payload object from a byte array.
                //--------------------------------------------------
                final Command command = Command.fromCode(payloadBytes[0]);
                // The command was looked up from the first payload byte, and parse below receives
                // the whole array including that byte.
                try {
                    if (command.payloadClass == UnknownCommand.class) {
                        SpLog.warn(logTag, "Ignore unknown command: " + command);
                        onEmptyFrame(dataType, sequenceNo);
                        return;
                    }

                    // payloadClass is instantiated reflectively, so each payload class needs an
                    // accessible no-argument constructor; a failure is rethrown as an Error that
                    // nothing here catches.
                    final Payload payloadTandem = command.payloadClass.newInstance();
                    payloadTandem.parse(payloadBytes);
                    SpLog.debug(logTag, "Restored: " + command.payloadClass.getSimpleName());
                    dispatchCommonFrame(new MessageFrame(sequenceNo, dataType, payloadTandem));
                } catch (InstantiationException | IllegalAccessException e) {
                    throw new Error(e);
                }
                break;

            case DATA_COMMON:
            case SHOT_COMMON:
            case LARGE_DATA_COMMON:
                // Same steps as the Tandem branch, but codes are looked up in the common command
                // table and the frame goes to handleCommonFrame.
                final com.draratro.songpal.tandemfamily.message.common.Command c =
                        com.draratro.songpal.tandemfamily.message.common.Command.fromCode(payloadBytes[0]);

                try {
                    if (c.payloadClass == com.draratro.songpal.tandemfamily.message.common.UnknownCommand.class) {
                        SpLog.warn(logTag, "Ignore unknown command: " + c);
                        onEmptyFrame(dataType, sequenceNo);
                        return;
                    }

                    final com.draratro.songpal.tandemfamily.message.common.Payload payload =
                            c.payloadClass.newInstance();
                    payload.parse(payloadBytes);
                    SpLog.debug(logTag, "Restored: " + c.payloadClass.getSimpleName());
                    handleCommonFrame(new com.draratro.songpal.tandemfamily.message.common.MessageFrame(sequenceNo, dataType, payload));
                } catch (InstantiationException | IllegalAccessException e) {
                    throw new Error(e);
                }
                break;

            default:
                SpLog.warn(logTag, "Unknown data type: " + dataType);
                // An unknown data type is treated like an empty frame: acknowledged if acceptable,
                // never delivered.
                onEmptyFrame(dataType, sequenceNo);
                break;
        }
    }

    @Override
    protected void onAck(byte sequenceNo) {
        final EntryPointCoreInterface e = getEntryPointCore();
        if (e != null) e.onAckReceived(sequenceNo);
    }

    @Override
    protected void onEmptyFrame(DataType dataType, byte sequenceNo) {
        final EntryPointCoreInterface e = getEntryPointCore();
        // With no entry point core, or a frame it does not accept, nothing is acknowledged.
        if (e == null) return;
        if (!e.isAcceptable(dataType, sequenceNo)) return;

        e.acknowledge(sequenceNo);
    }

    private void dispatchCommonFrame(MessageFrame frame) {
        final EntryPointCoreInterface e = getEntryPointCore();
        if (e == null) return;
        if (!e.isAcceptable(frame.dataType, frame.sequenceNumber)) return;

        // For ConnectReq the handler is checked before acknowledging, so if it has been collected
        // no acknowledgement is sent. Otherwise acknowledgeFirst is used instead of acknowledge,
        // and it runs before the handler sees the request.
        if (frame.payload instanceof ConnectReq) {
            {
                final FrameHandlerTandemFirstCommand h = commandHandler.get();
                if (h == null) return;
                e.acknowledgeFirst(frame.sequenceNumber);
                h.onConnectReq((ConnectReq) frame.payload, frame.dataType, frame.sequenceNumber);
            }
        } else {
            {
                // Other payloads are acknowledged before the handler lookup, so the
                // acknowledgement goes out even when the Tandem handler has been collected.
                e.acknowledge(frame.sequenceNumber);
                final FrameHandlerTandem h = tandemHandler.get();
                if (h != null) h.onFrame(frame);
            }
        }
    }

    private void handleCommonFrame(com.draratro.songpal.tandemfamily.message.common.MessageFrame frame) {
        final EntryPointCoreInterface e = getEntryPointCore();
        if (e == null) return;
        // Common frames are checked and acknowledged by command rather than by sequence number.
        // The handler is called only when acknowledge returns true.
        if (!e.isAcceptable(frame.dataType, frame.command)) return;
        if (!e.acknowledge(frame.command)) return;
        {
            final FrameHandlerCommon h = commonHandler.get();
            if (h != null) h.onFrame(frame);
        }
    }
}
