/*
 * Maps a one-byte standby mode support code to an enum constant and back, decoding unlisted bytes
 * to UNKNOWN.
 */
package com.draratro.songpal.ble.client.param;

public enum SupportedStandbyMode {
    NOT_SUPPORT((byte) 0x00),
    NW_BT((byte) 0x01),
    BT((byte) 0x02),
    UNKNOWN((byte) 0xff),;

    private final byte code;

    SupportedStandbyMode(byte code) {
        this.code = code;
    }

    /**
     * For example, 0x01 returns NW_BT, while 0x03 matches nothing and returns UNKNOWN.
     */
    public static SupportedStandbyMode fromCode(byte code) {
        for (SupportedStandbyMode value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return UNKNOWN;
    }

    public byte getCode() {
        return code;
    }
}
