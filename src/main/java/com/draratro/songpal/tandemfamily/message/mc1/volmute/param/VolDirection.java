/*
 * Maps the one-byte direction of an up/down volume command to UP or DOWN; fromCode returns UNKNOWN
 * for any other byte, including 0xFF.
 */
package com.draratro.songpal.tandemfamily.message.mc1.volmute.param;

public enum VolDirection {
    UP((byte)0x00),
    DOWN((byte)0x01),
    UNKNOWN((byte) 0xFF);
    private final byte code;

    VolDirection(byte code) {
        this.code = code;
    }

    public static VolDirection fromCode(byte code) {
        for(final VolDirection e : values()) {
            if (e.code == code) {
                return e;
            }
        }
        return UNKNOWN; // codeに無い値だった場合は不明として返す
    }

    public byte getCode() {
        return this.code;
    }
}
