/*
 * Maps a one-byte terminal support code to HDMI, HDMI_VERIFICATION or OUT_OF_RANGE and back.
 */
package com.draratro.songpal.ble.client.param;

public enum SupportedTerminal {
    HDMI((byte) 0x00),
    HDMI_VERIFICATION((byte) 0x01),
    OUT_OF_RANGE((byte) 0xff),;

    private final byte code;

    SupportedTerminal(byte code) {
        this.code = code;
    }

    /**
     * Any byte other than 0x00 or 0x01 ends at OUT_OF_RANGE, and 0xff matches that constant
     * directly.
     */
    public static SupportedTerminal fromCode(byte code) {
        for (SupportedTerminal value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return OUT_OF_RANGE;
    }

    public byte getCode() {
        return code;
    }
}
