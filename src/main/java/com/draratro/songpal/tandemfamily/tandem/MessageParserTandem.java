/*
 * Turns each received frame into a typed payload and, after acknowledgment and sequence checks,
 * routes it to one of three handlers. onPayloadReceived chooses the route by DataType. ACKs go to
 * the session. Tandem commands are decoded by the command byte in payload[0] and passed through
 * handleFrame, and common commands go through handleCommonFrame. Both of those paths first ask the
 * session to send any required ACK and then check the sequence number, reporting a failure to the
 * violation handler. A ConnectReq skips the sequence check and goes to the first-command handler.
 * Unknown commands and data types are reported and then acknowledged as empty frames.
 */
package com.draratro.songpal.tandemfamily.tandem;

import com.draratro.songpal.tandemfamily.EntryPointCoreInterface;
import com.draratro.songpal.tandemfamily.ViolationHandler;
import com.draratro.songpal.tandemfamily.message.DataType;
import com.draratro.songpal.tandemfamily.message.MessageParser;
import com.draratro.songpal.tandemfamily.message.common.CommandCommon;
import com.draratro.songpal.tandemfamily.message.common.FrameHandlerCommon;
import com.draratro.songpal.tandemfamily.message.common.MessageFrameCommon;
import com.draratro.songpal.tandemfamily.message.common.PayloadCommon;
import com.draratro.songpal.tandemfamily.message.common.UnknownCommandCommon;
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
    private static final String TAG = MessageParserTandem.class.getSimpleName();
    /**
     * The parser holds every handler weakly, so it keeps none of them alive. Each use reads the
     * reference and skips the call when the object has been collected.
     */
    private final WeakReference<FrameHandlerTandemFirstCommand> firstCommandHandlerRef;
    private final WeakReference<FrameHandlerTandem> tandemHandlerRef;
    private final WeakReference<FrameHandlerCommon> commonHandlerRef;
    private final WeakReference<ViolationHandler> violationHandlerRef;

    public MessageParserTandem(
            FrameHandlerTandemFirstCommand firstCommandHandler,
            FrameHandlerTandem tandemHandler,
            FrameHandlerCommon commonHandler,
            ViolationHandler violationHandler) {
        super(violationHandler);
        this.firstCommandHandlerRef = new WeakReference<>(firstCommandHandler);
        this.tandemHandlerRef = new WeakReference<>(tandemHandler);
        this.commonHandlerRef = new WeakReference<>(commonHandler);
        this.violationHandlerRef = new WeakReference<>(violationHandler);
    }

    private void handleCommonFrame(MessageFrameCommon frame) {
        // With no entry point the frame is dropped without any ACK.
        EntryPointCoreInterface session = getEntryPoint();
        if (session == null) {
            return;
        }

        // A false result ends processing, and the frame is neither checked nor dispatched.
        if (!session.sendAckIfRequired(frame.dataType, frame.sequence)) {
            return;
        }

        // The check runs after the ACK step, so a frame that fails it has already been
        // acknowledged. It is then reported and dropped instead of dispatched.
        if (!session.validateSequenceNumber(frame.sequence, false)) {
            ViolationHandler handler = this.violationHandlerRef.get();
            if (handler != null) {
                handler.onInvalidAck(
                        "SeqNo = " + frame.sequence + ", Type = " + frame.dataType.name()
                                + ", CommandCommon = " +
                                Integer.toHexString(frame.payload.getCommandCode()));
            }
            return;
        }

        FrameHandlerCommon handler = this.commonHandlerRef.get();
        if (handler != null) {
            handler.onFrame(frame);
        }
    }

    private void handleFrame(MessageFrame frame) {
        EntryPointCoreInterface session = getEntryPoint();
        if (session == null) {
            return;
        }

        // frame.commandCode is the value used as the sequence argument here, and again in the
        // receive-sequence update and the sequence check below.
        if (!session.sendAckIfRequired(frame.dataType, frame.commandCode)) {
            return;
        }

        // A ConnectReq starts or restarts the link, so it is not checked against the expected
        // sequence. Instead it sets the receive sequence that later frames are checked against.
        // With no first-command handler the frame is dropped and the sequence is left unchanged.
        if (frame.payload instanceof ConnectReq) {
            FrameHandlerTandemFirstCommand handler = this.firstCommandHandlerRef.get();

            if (handler != null) {
                session.updateReceiveSequence(frame.commandCode);
                handler.handleFirstCommand((ConnectReq) frame.payload, frame.dataType, frame.commandCode);
            }
            return;
        }

        // A frame out of sequence (a resend whose ACK was lost) is reported and not dispatched
        // again, as for common frames.
        if (!session.validateSequenceNumber(frame.commandCode, false)) {
            ViolationHandler handler = this.violationHandlerRef.get();
            if (handler != null) {
                handler.onInvalidAck(
                        "SeqNo = " + frame.commandCode + ", Type = " + frame.dataType.name()
                                + ", CommandCommon = " +
                                Integer.toHexString(frame.payload.getCommandCode()));
            }
            return;
        }

        FrameHandlerTandem handler = this.tandemHandlerRef.get();
        if (handler != null) {
            handler.handleFrame(frame);
        }
    }

    @Override
    protected void onPayloadReceived(DataType dataType, byte sequenceNumber, byte[] payload) {
        SpLog.debug(TAG, "onFrameReceived(dataType = " + dataType +
                ", sequenceNo = " + sequenceNumber + ")");
        // ACK frames are passed on by sequence number only, and their payload bytes are not read.
        switch (dataType) {
            case ACK:
                onAckReceived(sequenceNumber);
                break;

            case DATA:
            case SHOT:
                // payload[0] is the command byte, and the decoder still receives the whole array
                // including it. An empty array throws ArrayIndexOutOfBoundsException here.
                Command command = Command.fromCode(payload[0]);
                try {
                    Class<? extends Payload> payloadClass = command.payloadClass;
                    // An unrecognised command byte maps to UnknownCommand. It is reported as a
                    // protocol error and then still goes through the ACK and sequence steps as an
                    // empty frame.
                    if (payloadClass == UnknownCommand.class) {
                        SpLog.warn(TAG, "Ignore unknown command: " + command);
                        ViolationHandler handler = violationHandlerRef.get();
                        if (handler != null) {
                            handler.onProtocolError(
                                    "Unknown CommandCommon: Type = " + dataType.name()
                                            + ", SeqNo = " + sequenceNumber
                                            + ", CommandByte = "
                                            + Integer.toHexString(payload[0]));
                        }
                        onEmptyFrameReceived(dataType, sequenceNumber);
                        break;
                    }

                    // Each payload class needs an accessible no-argument constructor. decode then
                    // fills the new instance from the raw bytes.
                    Payload payloadTandem = payloadClass.newInstance();
                    payloadTandem.decode(payload);

                    SpLog.debug(TAG, "Restored: " + command.payloadClass.getSimpleName());
                    handleFrame(new MessageFrame(sequenceNumber, dataType, payloadTandem));
                } catch (IllegalAccessException | InstantiationException e) {
                    // Reflection failures come from the payload class, not from the received
                    // bytes, so they are rethrown as an Error instead of being reported as a
                    // protocol violation.
                    throw new Error(e);
                }
                break;

            case DATA_COMMON:
            case SHOT_COMMON:
            case LARGE_DATA_COMMON:
                // Common commands follow the same scheme, using the CommandCommon table and
                // decodePayload, and end in handleCommonFrame.
                CommandCommon commandCommon = CommandCommon.fromCode(payload[0]);
                try {
                    Class<? extends PayloadCommon> payloadClass = commandCommon.payloadClass;
                    if (payloadClass == UnknownCommandCommon.class) {
                        SpLog.warn(TAG, "Ignore unknown commandCommon: " + commandCommon);
                        ViolationHandler handler = violationHandlerRef.get();
                        if (handler != null) {
                            handler.onProtocolError(
                                    "Unknown CommandCommon: Type = " + dataType.name()
                                            + ", SeqNo = " + sequenceNumber
                                            + ", CommandByte = "
                                            + Integer.toHexString(payload[0]));
                        }
                        onEmptyFrameReceived(dataType, sequenceNumber);
                        break;
                    }

                    PayloadCommon payloadCommon = payloadClass.newInstance();
                    payloadCommon.decodePayload(payload);

                    SpLog.debug(TAG, "Restored: " + commandCommon.payloadClass.getSimpleName());
                    handleCommonFrame(new MessageFrameCommon(sequenceNumber, dataType, payloadCommon));
                } catch (IllegalAccessException | InstantiationException e) {
                    throw new Error(e);
                }
                break;

            // Any other data type is logged as a warning rather than a protocol error, and it
            // still gets the empty-frame ACK handling.
            default:
                SpLog.warn(TAG, "Unknown data type: " + dataType);
                ViolationHandler handler = this.violationHandlerRef.get();
                if (handler != null) {
                    handler.onWarning(dataType.name() + " : " + Integer.toHexString(dataType.getCode()));
                }
                onEmptyFrameReceived(dataType, sequenceNumber);
                break;
        }
    }

    @Override
    protected void onEmptyFrameReceived(DataType dataType, byte sequenceNumber) {
        EntryPointCoreInterface session = getEntryPoint();
        if (session == null) {
            return;
        }

        if (session.sendAckIfRequired(dataType, sequenceNumber)) {
            session.validateSequenceNumber(sequenceNumber, false);
        }
    }

    /**
     * Passes the acknowledged sequence number to the session, and does nothing when no entry point
     * is attached.
     */
    protected void onAckReceived(byte sequenceNumber) {
        EntryPointCoreInterface session = getEntryPoint();
        if (session != null) {
            session.onAckReceived(sequenceNumber);
        }
    }
}
