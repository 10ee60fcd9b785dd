/*
 * Decodes a one-byte color code; fromByte returns the first constant in declaration order whose
 * byte matches, else OUT_OF_RANGE.
 */
package com.draratro.songpal.tandemfamily.message.mdr.param;

public enum DeviceColor {
    DEFAULT((byte)0x00),
    BLACK((byte)0x01),
    WHITE((byte)0x02),
    SILVER((byte)0x03),
    RED((byte)0x04),
    BLUE((byte)0x05),
    PINK((byte)0x06),
    YELLOW((byte)0x07),
    GREEN((byte)0x08),
    /**
     * Same byte as DEFAULT, so 0x00 decodes to DEFAULT and this constant is reached only as the
     * fallback, e.g. for 0x09.
     */
    OUT_OF_RANGE((byte)0x00);

    private final byte value;

    DeviceColor(byte value) {
        this.value = value;
    }

    public static DeviceColor fromByte(byte value) {
        for (DeviceColor type : DeviceColor.values()) {
            if (type.value == value) {
                return type;
            }
        }
        return OUT_OF_RANGE;
    }
}
