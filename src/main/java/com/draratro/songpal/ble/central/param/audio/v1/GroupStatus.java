package com.draratro.songpal.ble.central.param.audio.v1;

/**
 * Group the device belongs to, three bits of version 1 advertising data.
 */
public enum GroupStatus {
    SINGLE(0),
    BT_BROADCAST(1),
    BT_MULTI_CHANNEL(2),
    UNKNOWN(7);

    private final int code;

    GroupStatus(int code) {
        this.code = code;
    }

    /** The code this value is sent as. */
    public int getValue() {
        return code;
    }

    /** The value sent as the given code, UNKNOWN for any other code. */
    public static GroupStatus fromCode(int code) {
        for (GroupStatus e : values()) {
            if (e.code == code) {
                return e;
            }
        }
        return UNKNOWN;
    }
}
