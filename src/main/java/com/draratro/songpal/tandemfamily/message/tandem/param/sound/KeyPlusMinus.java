/*
 * Converts between PLUS and MINUS and their byte codes 0 and 1. It takes a raw byte or an int
 * whose low 8 bits hold the code.
 */
package com.draratro.songpal.tandemfamily.message.tandem.param.sound;

public enum KeyPlusMinus {
    PLUS((byte) 0),
    MINUS((byte) 1),
    ;

    private byte value;

    KeyPlusMinus(byte val) {
        this.value = val;
    }

    /**
     * Any byte other than 1 decodes to PLUS, because PLUS is both code 0 and the fallback.
     */
    public static KeyPlusMinus fromValue(final byte target) {
        for (KeyPlusMinus hml : values()) {
            if (target == hml.value) {
                return hml;
            }
        }
        return PLUS;
    }

    /**
     * Only the low 8 bits count, so 257 gives MINUS and 256 gives PLUS.
     */
    public static KeyPlusMinus fromInt(final int target) {
        return fromValue((byte) (target & 0x00FF));
    }

    public byte getValue() {
        return value;
    }

    public int getIntValue() {
        return value & 0x00FF;
    }
}
