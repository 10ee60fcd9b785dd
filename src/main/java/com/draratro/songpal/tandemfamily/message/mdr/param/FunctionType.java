/*
 * Decodes the one-byte function type code; e.g. 0x51 gives PRESET_EQ and 0x62 the combined noise
 * cancelling and ambient sound mode.
 */
package com.draratro.songpal.tandemfamily.message.mdr.param;

public enum FunctionType {
    NO_USE((byte) 0x00),
    BATTERY_LEVEL((byte) 0x11),
    FW_UPDATE((byte) 0x30),
    VPT((byte) 0x41),
    PRESET_EQ((byte) 0x51),
    EBB((byte) 0x52),
    NOISE_CANCELLING((byte) 0x61),
    NOISE_CANCELLING_AND_AMBIENT_SOUND_MODE((byte) 0x62),
    /**
     * Its 0 equals NO_USE's, so 0x00 decodes to NO_USE and only unmatched bytes reach here.
     */
    OUT_OF_RANGE((byte) 0);

    private final byte value;

    FunctionType(byte value) {
        this.value = value;
    }

    public static FunctionType fromByte(byte value) {
        for (FunctionType type : FunctionType.values()) {
            if (type.value == value) {
                return type;
            }
        }
        return OUT_OF_RANGE;
    }
}
