/*
 * Turns raw payloads from the entry point core into typed Mc1 or common frames and routes them by
 * data type. onPayloadReceived picks a branch from the DataType, reads the command from the first
 * payload byte, builds a payload object and hands the frame to handleMc1Frame or
 * handleCommonFrame. Those two ask the core to acknowledge the frame and check its sequence number
 * before the frame handler is called. Unrecognised or unparsable payloads are reported to the
 * violation handler and then go through onEmptyFrameReceived, so acknowledgement and sequence
 * checking still happen. ACK payloads skip parsing and go straight to the core, and nothing
 * reaches the core while getEntryPoint returns null.
 */
package com.draratro.songpal.tandemfamily.mc;

import com.draratro.songpal.tandemfamily.EntryPointCoreInterface;
import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.ViolationHandler;
import com.draratro.songpal.tandemfamily.message.DataType;
import com.draratro.songpal.tandemfamily.message.MessageParser;
import com.draratro.songpal.tandemfamily.message.common.CommandCommon;
import com.draratro.songpal.tandemfamily.message.common.FrameHandlerCommon;
import com.draratro.songpal.tandemfamily.message.common.MessageFrameCommon;
import com.draratro.songpal.tandemfamily.message.common.PayloadCommon;
import com.draratro.songpal.tandemfamily.message.common.UnknownCommandCommon;
import com.draratro.songpal.tandemfamily.message.mc1.CommandMc1;
import com.draratro.songpal.tandemfamily.message.mc1.FrameHandlerMc1;
import com.draratro.songpal.tandemfamily.message.mc1.MessageFrameMc1;
import com.draratro.songpal.tandemfamily.message.mc1.PayloadMc1;
import com.draratro.songpal.util.SpLog;

import java.lang.ref.WeakReference;

public final class MessageParserMc extends MessageParser {
    private static final String logTag = MessageParserMc.class.getSimpleName();

    /**
     * Handlers are held weakly, so get() returns null once no strong reference remains; every use
     * here checks for null and then skips the call without reporting anything.
     */
    private final WeakReference<FrameHandlerMc1>        mc1Handler;
    private final WeakReference<FrameHandlerCommon>     commonHandler;
    private final WeakReference<ViolationHandler> violationHandler;

    public MessageParserMc(
            final FrameHandlerMc1 mc1,
            final FrameHandlerCommon common,
            final ViolationHandler violation) {
        super(violation);
        this.mc1Handler = new WeakReference<>(mc1);
        this.commonHandler = new WeakReference<>(common);
        // The same violation handler also goes to the superclass; the methods in this class report
        // only through this weak field.
        this.violationHandler = new WeakReference<>(violation);
    }

    // =================================================================

    private void handleCommonFrame(MessageFrameCommon frame) {
        EntryPointCoreInterface core = this.getEntryPoint();
        if (core != null) {
            // A frame is delivered only when sendAckIfRequired returns true; if it returns false,
            // or no core is attached, the frame is dropped without any report.
            if (core.sendAckIfRequired(frame.dataType, frame.sequence)) {
                // The sequence check runs after the acknowledgement step; a failed check is
                // reported as an invalid ack and the frame never reaches the frame handler.
                if (!core.validateSequenceNumber(frame.sequence, false)) {
                    final ViolationHandler handler = this.violationHandler.get();
                    if (handler != null) {
                        handler.onInvalidAck("SeqNo = " + frame.sequence
                                + ", Type = " + frame.dataType.name()
                                + ", CommandCommon = "
                                + Integer.toHexString(frame.payload.getCommandCode()));
                    }
                } else {
                    final FrameHandlerCommon fh = this.commonHandler.get();
                    if (fh != null) {
                        fh.onFrame(frame);
                    }
                }
            }
        }
    }

    private void handleMc1Frame(MessageFrameMc1 frame) {
        EntryPointCoreInterface core = this.getEntryPoint();
        if (core != null) {
            // Same acknowledge-then-validate order as the common path, keyed here on the frame's
            // commandCode field.
            if (core.sendAckIfRequired(frame.dataType, frame.commandCode)) {
                if (!core.validateSequenceNumber(frame.commandCode, false)) {
                    final ViolationHandler handler = this.violationHandler.get();
                    if (handler != null) {
                        handler.onInvalidAck("SeqNo = " + frame.commandCode
                                + ", Type = " + frame.dataType.name()
                                + ", CommandCommon = "
                                + Integer.toHexString(frame.payload.getCommandByte()));
                    }
                } else {
                    final FrameHandlerMc1 fh = this.mc1Handler.get();
                    if (fh != null) {
                        fh.handleFrame(frame);
                    }
                }
            }
        }
    }

    @Override
    protected void onPayloadReceived(DataType dataType,
                                               byte sequenceNo,
                                               byte[] payloadBytes) {

        SpLog.debug(logTag, "onFrameReceived("
                + "dataType = " + dataType + ", sequenceNo = " + sequenceNo + ")");

        switch (dataType) {
            case ACK:
                handleAck(sequenceNo);
                break;

            case DATA_MC_NO1:
            case SHOT_MC_NO1: {
                // 1. Get CommandMc1
                final CommandMc1 commandMc1 = CommandMc1.fromCode(payloadBytes[0]);
                // 2. Convert a byte array to a Payload object.
                if (commandMc1 == CommandMc1.UNKNOWN) {
                    // An unknown Mc1 command is not parsed; the error is reported and the payload
                    // is handled as empty, so the sender still gets an acknowledgement if its data
                    // type needs one.
                    SpLog.warn(logTag, "Ignore unknown commandMc1: " + commandMc1);
                    final ViolationHandler handler = this.violationHandler.get();
                    if (handler != null) {
                        // payloadBytes[0] is a signed byte, so Integer.toHexString sign-extends
                        // it: 0x9A appears as ffffff9a, while 0x12 appears as 12.
                        handler.onProtocolError("Unknown CommandCommon: Type = "
                                + dataType.name()
                                + ", SeqNo = " + sequenceNo
                                + ", CommandByte = "
                                + Integer.toHexString(payloadBytes[0]));
                    }
                    this.onEmptyFrameReceived(dataType, sequenceNo);
                    break;
                }
                final PayloadMc1 payload;
                try {
                    // If the factory throws TandemException, the exception message is reported, or
                    // a fixed text when the message is null, and the payload is then handled as
                    // empty.
                    payload = new PayloadMc1.Factory().create(payloadBytes);
                } catch (TandemException e) {
                    SpLog.error(logTag, "Parsing a commandMc1 failed!", e);
                    final ViolationHandler handler = this.violationHandler.get();
                    if (handler != null) {
                        String message = e.getMessage();
                        if (message == null) {
                            message = "TandemException while .mc1.CommandCommon.fromByteCode(byte)";
                        }
                        handler.onProtocolError(message);
                    }
                    this.onEmptyFrameReceived(dataType, sequenceNo);
                    break;
                }
                SpLog.debug(logTag, "Restored: " + payload.getClass().getSimpleName());
                // The frame is built from the sequenceNo, the parsed payload and the data type
                // before being passed to handleMc1Frame.
                final MessageFrameMc1 frame =
                        new MessageFrameMc1(sequenceNo, payload, dataType);
                this.handleMc1Frame(frame);
                break;
            }

            case DATA_COMMON:
            case SHOT_COMMON:
            case LARGE_DATA_COMMON: {
                // For common commands the payload type comes from the enum's payloadClass;
                // UnknownCommandCommon marks a code with no usable class.
                final CommandCommon commandCommon = CommandCommon.fromCode(payloadBytes[0]);
                try {
                    final Class<?> clz =
                            commandCommon.payloadClass;
                    if (clz == UnknownCommandCommon.class) {
                        SpLog.warn(logTag, "Ignore unknown commandCommon: " + commandCommon);
                        final ViolationHandler handler = this.violationHandler.get();
                        if (handler != null) {
                            handler.onProtocolError("Unknown CommandCommon: Type = "
                                    + dataType.name()
                                    + ", SeqNo = " + sequenceNo
                                    + ", CommandByte = "
                                    + Integer.toHexString(payloadBytes[0]));
                        }
                        this.onEmptyFrameReceived(dataType, sequenceNo);
                        // This break exits the switch from inside the try, so no frame is built
                        // for the unknown command.
                        break;
                    }
                    // Reflection needs an accessible no-argument constructor on each payload
                    // class; an instantiation failure is rethrown as an Error instead of being
                    // reported as a protocol violation.
                    final PayloadCommon payload = (PayloadCommon) clz.newInstance();
                    // decodePayload receives the whole byte array, command byte included, and
                    // fills the new object from it.
                    payload.decodePayload(payloadBytes);
                    SpLog.debug(logTag, "Restored: "
                            + commandCommon.payloadClass.getSimpleName());
                    final MessageFrameCommon frame =
                            new MessageFrameCommon(
                                    sequenceNo, dataType, payload);
                    this.handleCommonFrame(frame);
                } catch (IllegalAccessException | InstantiationException e) {
                    throw new Error(e);
                }
                break;
            }

            default:
                // Any other data type is only a warning, then treated as empty so acknowledgement
                // and sequence tracking stay in step with the sender.
                SpLog.warn(logTag, "Unknown data type: " + dataType);
                final ViolationHandler handler = this.violationHandler.get();
                if (handler != null) {
                    // The warning text pairs the enum name with its numeric code in hex.
                    handler.onWarning(dataType.name() + " : "
                            + Integer.toHexString(dataType.getCode()));
                }
                this.onEmptyFrameReceived(dataType, sequenceNo);
        }
    }

    /**
     * Acknowledges the frame if its type requires it and runs the sequence check, ignoring the
     * check's result because there is nothing to deliver.
     */
    @Override
    protected void onEmptyFrameReceived(DataType dataType, byte sequenceNo) {
        EntryPointCoreInterface core = this.getEntryPoint();
        if (core != null) {
            if (core.sendAckIfRequired(dataType, sequenceNo)) {
                core.validateSequenceNumber(sequenceNo, false);
            }
        }
    }

    /**
     * ACK frames carry nothing to decode; only their sequence number is forwarded, and it is
     * dropped when no core is attached.
     */
    protected void handleAck(byte sequenceNo) {
        EntryPointCoreInterface core = this.getEntryPoint();
        if (core != null) {
            core.onAckReceived(sequenceNo);
        }
    }
}
