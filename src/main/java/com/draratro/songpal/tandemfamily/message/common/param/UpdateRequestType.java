/*
 * Translates update request codes 0x00 to 0x06 into constants and back through getCode and
 * fromCode.
 */
package com.draratro.songpal.tandemfamily.message.common.param;

public enum UpdateRequestType {
    NO_USE((byte) 0x00),
    ENTER_FW_UPDATE_MODE((byte) 0x01),
    EXIT_FW_UPDATE_MODE((byte) 0x02),
    START_TRANSFER((byte) 0x03),
    FINISH_TRANSFER((byte) 0x04),
    CANCEL_TRANSFER((byte) 0x05),
    EXECUTE_FW_UPDATE((byte) 0x06),
    ;

    private final byte code;

    UpdateRequestType(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }

    public static UpdateRequestType fromCode(byte code) {
        for (UpdateRequestType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        // Codes outside 0x00 to 0x06 become NO_USE, which also owns 0x00, so a bad code cannot be
        // told apart from an explicit 0x00.
        return NO_USE;
    }
}
