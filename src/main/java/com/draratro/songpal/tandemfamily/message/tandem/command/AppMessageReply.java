/*
 * Carries the three-byte APP_MESSAGE_REPLY payload: command code, message type and reply status.
 * The outer payload hands both directions to an inner AppMessageReplyMessage, which decode
 * replaces wholesale and setMessage swaps in. Because that class is a non-static inner class, it
 * writes the enclosing payload's commandCode.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.param.AppMessageType;

import java.io.ByteArrayOutputStream;

/**
 * Message confirming.
 */
public class AppMessageReply extends Payload {

    /**
     * Type and status both start as null, so a caller must at least set the status before
     * encoding.
     */
    private AppMessageReplyMessage message = new AppMessageReplyMessage();

    public AppMessageReply() {
        super(Command.APP_MESSAGE_REPLY.getCode());
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        // buildStream throws when status was never set or message is null, and the payload then
        // fails with an IllegalStateException that keeps the original cause.
        try {
            return message.buildStream();
        } catch (NullPointerException e) {
            throw new IllegalStateException("AppMessageReply status or message not set", e);
        }

    }

    @Override
    public void decode(byte[] data) {
        message = new AppMessageReplyMessage(data);

    }

    public void setMessage(AppMessageReplyMessage message) {
        this.message = message;
    }

    public class AppMessageReplyMessage {

        private AppMessageType type;
        private AppMessageReplyStatus status;

        /**
         * Reads the type from byte 1 and the status from byte 2, skipping the command byte at
         * index 0.
         */
        public AppMessageReplyMessage(byte[] value) {
            type = AppMessageType.fromCode(value[1]);
            status = AppMessageReplyStatus.fromByte(value[2]);
        }

        public AppMessageReplyMessage() {
            // do nothing
        }

        ByteArrayOutputStream buildStream() {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            stream.write(commandCode);
            // Any type other than NO_USE or ATTENTION, null included, is overwritten in the
            // message object itself, so the replaced value stays after encoding.
            if (!AppMessageType.NO_USE.equals(type)
                && !AppMessageType.ATTENTION.equals(type)) {
                // set "NO_USE" for protecting illegal type code
                type = AppMessageType.NO_USE;
            }
            stream.write(type.getCode());
            stream.write(status.getValue());

            return stream;
        }

        public void setType(AppMessageType type) {
            this.type = type;
        }

        public void setStatus(AppMessageReplyStatus status) {
            this.status = status;
        }
    }


    public enum AppMessageReplyStatus {
        NO((byte) 0x00),
        YES((byte) 0x01);

        private final byte value;

        private AppMessageReplyStatus(byte value) {
            this.value = value;
        }

        /**
         * Any byte other than 0 or 1 decodes as NO.
         */
        public static AppMessageReplyStatus fromByte(byte val) {
            for (AppMessageReplyStatus aval : values()) {
                if (aval.value == val) {
                    return aval;
                }
            }

            return NO;
        }

        public byte getValue() {
            return value;
        }
    }

}
