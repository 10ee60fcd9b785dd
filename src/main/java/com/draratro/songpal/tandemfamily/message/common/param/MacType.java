/*
 * Maps one-byte MAC type codes to constants, whose lengths are 16 for MD5 and 20 for SHA1 digests,
 * and back again.
 */
package com.draratro.songpal.tandemfamily.message.common.param;

public enum MacType {
    NONE((byte) 0, 0),
    MD5((byte) 1, 16),
    SHA1((byte) 2, 20),
    ;

    private final byte code;
    private final int length;

    MacType(byte code, int length) {
        this.code = code;
        this.length = length;
    }

    public byte getCode() {
        return code;
    }

    public static MacType fromCode(byte code) {
        for (MacType t : values()) {
            if (t.code == code) {
                return t;
            }
        }
        // Any unrecognised code falls back to NONE, so it cannot be told apart from code 0.
        return NONE;
    }
}
