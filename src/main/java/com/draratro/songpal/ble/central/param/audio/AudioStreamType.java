package com.draratro.songpal.ble.central.param.audio;

/**
 * How the device streams audio to a phone, the high nibble of a transmitting-line byte (kept in place, unshifted). Codes are this app's own numbering.
 */
public enum AudioStreamType {
    A2DP(0x00),
    LE_AUDIO(0x10),
    A2DP_OR_LE_AUDIO(0x20),
    OUT_OF_RANGE(0xF0);

    private final byte code;

    AudioStreamType(int code) {
        this.code = (byte) code;
    }

    /** The code this value is sent as. */
    public byte getValue() {
        return code;
    }

    /** The value sent as the given code, OUT_OF_RANGE for any other code. */
    public static AudioStreamType fromByteCode(byte code) {
        for (AudioStreamType e : values()) {
            if (e.code == code) {
                return e;
            }
        }
        return OUT_OF_RANGE;
    }
}
