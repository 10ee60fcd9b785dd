/*
 * Carries the update notification message as a two-byte payload: the command code and a
 * MessageType code. The nested enum maps codes in both directions and falls back to NO_USE.
 */
package com.draratro.songpal.tandemfamily.message.common.command;

import com.draratro.songpal.tandemfamily.message.common.CommandCommon;
import com.draratro.songpal.tandemfamily.message.common.PayloadCommon;

import java.io.ByteArrayOutputStream;

/**
 * UpdtNtfyMessage Command
 */
public class UpdtNtfyMessage extends PayloadCommon {

    private MessageType messageType = MessageType.NO_USE;

    public UpdtNtfyMessage() {
        super(CommandCommon.UPDT_NTFY_MESSAGE.getCode());
    }

    @Override
    protected ByteArrayOutputStream encodePayload() {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        os.write(commandCode);
        os.write(messageType.getCode());
        return os;
    }

    @Override
    public void decodePayload(byte[] response) {
        // An unknown code at byte 1 becomes NO_USE instead of causing a failure. A payload shorter
        // than two bytes throws.
        this.messageType = MessageType.fromCode(response[1]);
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public enum MessageType {
        NO_USE((byte) 0x00), FW_UPDATE_COMPLETED((byte) 0x01);

        private final byte code;

        MessageType(final byte code) {
            this.code = code;
        }

        /**
         * Searches the two constants in order. For example, 0x01 gives FW_UPDATE_COMPLETED and
         * 0x05 gives NO_USE.
         */
        public static MessageType fromCode(final byte code) {
            for (MessageType value : MessageType.values()) {
                if (value.getCode() == code) {
                    return value;
                }
            }

            return NO_USE;
        }

        public byte getCode() {
            return code;
        }
    }
}
