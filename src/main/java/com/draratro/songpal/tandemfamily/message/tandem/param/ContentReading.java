/*
 * Maps the on or off content reading setting to its byte code.
 */
package com.draratro.songpal.tandemfamily.message.tandem.param;

public enum ContentReading {
    OFF((byte) 0x00),
    ON((byte) 0x01);

    private final byte code;

    ContentReading(byte code) {
        this.code = code;
    }

    /**
     * Only 0x01 decodes as ON; any other byte, such as 0x02, gives OFF.
     */
    public static ContentReading fromCode(final byte byteCode) {
        for (ContentReading contentReading : ContentReading.values()) {
            if (contentReading.code == byteCode) {
                return contentReading;
            }
        }
        return OFF;
    }

    public byte getCode() {
        return code;
    }
}
