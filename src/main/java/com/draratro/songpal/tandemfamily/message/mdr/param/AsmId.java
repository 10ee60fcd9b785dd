package com.draratro.songpal.tandemfamily.message.mdr.param;

/**
 * Ambient sound mode ids announced in the NC/ASM capability and set in NcAsmParam.
 */
public enum AsmId {
    NORMAL((byte) 0x00),
    VOICE((byte) 0x01),
    OUT_OF_RANGE((byte) 0xFF);

    private final byte value;

    AsmId(byte value) {
        this.value = value;
    }

    public static AsmId fromByte(byte value) {
        for (AsmId id : AsmId.values()) {
            if (id.value == value) {
                return id;
            }
        }
        return OUT_OF_RANGE;
    }

    public byte getValue() {
        return this.value;
    }
}
