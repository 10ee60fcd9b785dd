/*
 * Decodes a one-byte model series code, 0x00, 0x10, 0x20 or 0x30, into a constant.
 */
package com.draratro.songpal.tandemfamily.message.mdr.param;

public enum ModelSeries {
    NO_SERIES((byte) 0x00),
    EXTRA_BASS((byte) 0x10),
    HEAR((byte) 0x20),
    PREMIUM((byte) 0x30),
    /**
     * Duplicates NO_SERIES's 0x00; fromByte returns NO_SERIES for 0x00 and this for unmatched
     * bytes.
     */
    OUT_OF_RANGE((byte) 0x00);

    private final byte value;

    ModelSeries(byte value) {
        this.value = value;
    }

    public static ModelSeries fromByte(byte value) {
        for (ModelSeries type : ModelSeries.values()) {
            if (type.value == value) {
                return type;
            }
        }
        return OUT_OF_RANGE;
    }
}
