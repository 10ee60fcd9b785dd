/*
 * Converts the message reading mode byte (not reading, automatic or manual) to a constant and
 * back.
 */
package com.draratro.songpal.tandemfamily.message.tandem.param;

/**
 * Enumeration for message reading status/command.
 */
public enum MessageReading {
    NOT_READING((byte) 0x00),
    AUTOMATICALLY((byte) 0x01),
    MANUALLY((byte) 0x02);

    private final byte code;

    MessageReading(byte code) {
        this.code = code;
    }

    /**
     * Codes above 0x02, such as 0x03, are treated as NOT_READING.
     */
    public static MessageReading fromCode(byte code) {
        for (MessageReading value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return NOT_READING;
    }

    public byte getCode() {
        return code;
    }
}
