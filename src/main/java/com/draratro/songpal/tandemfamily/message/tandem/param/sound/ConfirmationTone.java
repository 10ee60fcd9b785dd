/*
 * Maps confirmation tone byte codes to ALL, LEFT or RIGHT and back.
 */
package com.draratro.songpal.tandemfamily.message.tandem.param.sound;

public enum ConfirmationTone {
    ALL((byte) 0),
    LEFT((byte) 1),
    RIGHT((byte) 2),
    ;

    private final byte value;

    ConfirmationTone(byte val) {
        this.value = val;
    }

    /**
     * Scans every constant; a byte that matches none, such as 5, gives ALL rather than an error.
     */
    public static ConfirmationTone fromValue(final byte target) {
        for (ConfirmationTone param : values()) {
            if (param.value == target) {
                return param;
            }
        }
        return ALL;
    }

    public byte getValue() {
        return value;
    }
}
