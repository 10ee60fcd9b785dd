package com.draratro.songpal.ble.central.param.audio.v1;

/**
 * Channel the device plays, three bits of version 1 advertising data.
 */
public enum OutputChannel {
    STEREO(0),
    LEFT(1),
    RIGHT(2),
    UNKNOWN(7);

    private final int code;

    OutputChannel(int code) {
        this.code = code;
    }

    /** The code this value is sent as. */
    public int getValue() {
        return code;
    }

    /** The value sent as the given code, UNKNOWN for any other code. */
    public static OutputChannel fromCode(int code) {
        for (OutputChannel e : values()) {
            if (e.code == code) {
                return e;
            }
        }
        return UNKNOWN;
    }
}
