/*
 * Pairs each update parameter code with a fixed size, which getSize reports; fromCode turns a
 * received byte into a constant.
 */
package com.draratro.songpal.tandemfamily.message.common.param;

public enum UpdateParamType {
    ALL((byte) 0x00, 245),
    FW_VERSION((byte) 0x01, 32),
    CATEGORY_ID((byte) 0x02, 32),
    SERVICE_ID((byte) 0x03, 64),
    NATION_CODE((byte) 0x04, 32),
    LANGUAGE((byte) 0x05, 32),
    SERIAL_NUMBER((byte) 0x06, 32),
    /**
     * Unknown codes also resolve here, so getSize on an unrecognised code yields 0.
     */
    OUT_OF_RANGE((byte) 0xff, 0)
    ;

    private final byte code;
    private final int size;

    UpdateParamType(byte code, int size) {
        this.code = code;
        this.size = size;
    }

    public byte getCode() {
        return code;
    }

    public int getSize() {
        return size;
    }

    public static UpdateParamType fromCode(byte code) {
        for (UpdateParamType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        // For example, fromCode((byte) 0x07) finds no match and returns OUT_OF_RANGE.
        return OUT_OF_RANGE;
    }
}
