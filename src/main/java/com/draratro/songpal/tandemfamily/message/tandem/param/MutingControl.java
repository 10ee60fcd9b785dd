/*
 * Maps the byte that selects how muting is changed, cyclically or directly, to a constant and
 * back.
 */
package com.draratro.songpal.tandemfamily.message.tandem.param;

/**
 * Enumeration for muting change method command.
 */
public enum MutingControl {
    CYCLICALLY((byte) 0x00),
    DIRECTLY((byte) 0x01);

    private final byte code;

    MutingControl(byte code) {
        this.code = code;
    }

    /**
     * Any code but 0x01 is read as CYCLICALLY.
     */
    public static MutingControl fromCode(byte code) {
        for (MutingControl value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return CYCLICALLY;
    }

    public byte getCode() {
        return code;
    }
}
