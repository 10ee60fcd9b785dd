/*
 * Two-entry code table for message kinds that carry two parameters, with byte conversion in both
 * directions.
 */
package com.draratro.songpal.tandemfamily.message.tandem.param;

/**
 * AppMessageType with two parameter of AppMessage information.
 */

public enum AppMessageTypeWithTwoParam {
    NO_USE((byte) 0x00),
    STAMINA_OFF((byte) 0x01);

    private final byte code;

    AppMessageTypeWithTwoParam(byte code) {
        this.code = code;
    }

    /**
     * Only 0x01 maps to STAMINA_OFF; every other byte, including 0x00, returns NO_USE.
     */
    public static AppMessageTypeWithTwoParam fromCode(final byte byteCode) {
        for (AppMessageTypeWithTwoParam type : AppMessageTypeWithTwoParam.values()) {
            if (type.code == byteCode) {
                return type;
            }
        }
        return NO_USE;
    }

    public byte getCode() {
        return code;
    }
}
