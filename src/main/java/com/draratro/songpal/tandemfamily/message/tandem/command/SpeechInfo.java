/*
 * Encodes and decodes a message carrying a content category and optional text, laid out as command
 * code, category code, then the text. A null text, the initial state, is sent as a single zero
 * length byte. Otherwise StringWriter writes the length-prefixed text with 0x80 as its limit.
 * decode reads the category from byte 1, turning unlisted codes into OUT_OF_RANGE, and the text
 * length from byte 2.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.util.StringWriter;

import java.io.ByteArrayOutputStream;

public class SpeechInfo extends Payload {

    public enum SpeechContentsType {
        OTHER_EXTENSION((byte) 0x00),
        GMAIL((byte) 0x01),
        CALENDAR_REMINDER((byte) 0x02),
        TWITTER((byte) 0x03),
        FACEBOOK((byte) 0x04),
        RSS((byte) 0x05),
        OUT_OF_RANGE((byte) 0xFF),
        ;

        private final byte code;

        SpeechContentsType(byte code) {
            this.code = code;
        }

        public static SpeechContentsType fromCode(byte code) {
            for (SpeechContentsType type : SpeechContentsType.values()) {
                if (type.code == code) {
                    return type;
                }
            }
            return OUT_OF_RANGE;
        }

        public byte getCode() {
            return code;
        }
    }

    /**
     * The limit passed to StringWriter when writing non-null text.
     */
    final int maxLength = 0x80;
    private String text = null;
    private SpeechContentsType contentsType;

    public SpeechInfo() {
        super(Command.SPEECH_INFO.getCode());
        contentsType = SpeechContentsType.OUT_OF_RANGE;
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        bs.write(commandCode);

        bs.write(contentsType.getCode());

        if (text == null) {
            bs.write(0x00);
        } else {
            StringWriter.writeLengthPrefixedString(text, bs, maxLength);
        }

        return bs;
    }

    @Override
    public void decode(byte[] parameters) {
        this.contentsType = SpeechContentsType.fromCode(parameters[1]);

        // The & 0xff reads the length as unsigned, so 0x90 counts as 144, and the result is then
        // capped by the bytes after index 3.
        int textLength = Math.min(parameters[2] & 0xff, parameters.length - 3);

        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        bs.write(parameters,3,textLength);
        // Even a zero-length text becomes an empty string rather than null, so a decoded instance
        // re-encodes through StringWriter, not through the single 0x00 byte.
        this.text = bs.toString();

    }


}
