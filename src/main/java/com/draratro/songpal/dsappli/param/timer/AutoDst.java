/*
 * Maps a byte to one of two constants; fromValue returns DISABLE for 0x00 and also for every byte
 * other than 0x01, so an unknown code reads as disabled.
 */
package com.draratro.songpal.dsappli.param.timer;

public enum AutoDst {
    DISABLE((byte) 0x00),
    ENABLE((byte) 0x01);

    public static AutoDst fromValue(byte value) {
        for (AutoDst option : AutoDst.values()) {
            if (option.getCode() == value) {
                return option;
            }
        }
        return DISABLE;
    }

    private final byte code;

    AutoDst(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }
}
