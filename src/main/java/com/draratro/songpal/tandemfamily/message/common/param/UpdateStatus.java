/*
 * Maps a one-byte update status code to a constant; codes 0x01 to 0x04 each have their own
 * constant.
 */
package com.draratro.songpal.tandemfamily.message.common.param;

public enum UpdateStatus {
    INVALID((byte) 0x00),
    IDLE((byte) 0x01),
    NOT_READY((byte) 0x02),
    DATA_RECEIVING((byte) 0x03),
    UPDATING((byte) 0x04),
    ;

    private final byte code;

    UpdateStatus(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }

    public static UpdateStatus fromCode(byte code) {
        for (UpdateStatus status : values()) {
            if (status.code == code) {
                return status;
            }
        }
        // Any byte without a match, such as 0x05, returns INVALID, which also owns code 0x00.
        return INVALID;
    }
}
