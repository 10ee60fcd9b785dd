/*
 * Carries one speech status as a two-byte message: the command code and a status byte. The nested
 * enum pairs each status with a signed byte code. Encoding writes that code, and decoding looks
 * the byte up and falls back to OUT_OF_RANGE when nothing matches. OUT_OF_RANGE is also the
 * starting value.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;

import java.io.ByteArrayOutputStream;

public class SpeechStatus extends Payload {
    private SpeechStatusType status;

    public enum SpeechStatusType {
        ADDRESS_READING((byte) 1),
        WAIT_PERMIT((byte) 2),
        WAIT_PERMIT_VOICE((byte) 3),
        BODY_READING((byte) 4),
        REPLY_MAKING_VOICE((byte) 5),
        REPLY_MAKING((byte) 6),
        REPLY_PERMIT_VOICE((byte) 7),
        SMART_EX_NOTIFY((byte) 16),
        /**
         * These literals are signed bytes: -95 and -94 are wire bytes 0xA1 and 0xA2, and -1 is
         * 0xFF.
         */
        TOP_CURSOR_APPNAME((byte) -95),
        PLAYCONTENT_NAME((byte) -94),
        OUT_OF_RANGE((byte) -1);
        
        private final byte code;

        private SpeechStatusType(byte code) {
            this.code = code;
        }

        public byte getCode() {
            return this.code;
        }

        /**
         * Linear search that compares signed bytes, so callers pass the raw payload byte without
         * converting it. A code with no match yields OUT_OF_RANGE, never null.
         */
        public static SpeechStatusType fromCode(byte statusCode) {
            SpeechStatusType[] values = values();
            for (SpeechStatusType status : values) {
                if (status.code == statusCode) {
                    return status;
                }
            }
            return OUT_OF_RANGE;
        }
    }

    public SpeechStatus() {
        super(Command.SPEECH_STATUS.getCode());
        this.status = SpeechStatusType.OUT_OF_RANGE;
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        outputStream.write(commandCode);
        // write keeps only the low eight bits, so a negative code such as -95 goes out as byte
        // 0xA1.
        outputStream.write(this.status.getCode());
        return outputStream;
    }

    @Override
    public void decode(byte[] payload) {
        // The status is taken from index 1, right after the command code.
        this.status = SpeechStatusType.fromCode(payload[1]);
    }
}
