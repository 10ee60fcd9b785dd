/*
 * Decodes the type byte of one EQ band entry: 0x01 and 0x02 select HZ and KHZ, 0x10
 * SPECIFIC_INFORMATION.
 */
package com.draratro.songpal.tandemfamily.message.mdr.param;

public enum EqBandInformationType {
    NO_INFORMATION((byte) 0x00),
    HZ((byte) 0x01),
    KHZ((byte) 0x02),
    SPECIFIC_INFORMATION((byte) 0x10),
    /**
     * Duplicates NO_INFORMATION's 0x00, so fromByte(0x00) gives NO_INFORMATION and bytes like 0x03
     * give this.
     */
    OUT_OF_RANGE((byte) 0x00);

    private final byte value;

    EqBandInformationType(byte value) {
        this.value = value;
    }

    public static EqBandInformationType fromByte(byte value) {
        for (EqBandInformationType type : EqBandInformationType.values()) {
            if (type.value == value) {
                return type;
            }
        }
        return OUT_OF_RANGE;
    }
}
