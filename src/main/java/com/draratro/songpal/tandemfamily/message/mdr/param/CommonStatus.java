/*
 * Decodes a one-byte status where 0x00 means ENABLE and 0x01 means DISABLE; unmatched bytes return
 * OUT_OF_RANGE.
 */
package com.draratro.songpal.tandemfamily.message.mdr.param;

public enum CommonStatus {
    /**
     * Zero selects ENABLE and one selects DISABLE, the opposite of a boolean reading.
     */
    ENABLE((byte) 0x00),
    DISABLE((byte) 0x01),
    OUT_OF_RANGE((byte) 0xFF);

    private final byte value;

    CommonStatus(byte value) {
        this.value = value;
    }

    public static CommonStatus fromByte(byte value) {
        for (CommonStatus type : CommonStatus.values()) {
            if (type.value == value) {
                return type;
            }
        }
        return OUT_OF_RANGE;
    }
}
