/*
 * Maps a one-byte ARC connection status to ERROR, ARC_DISCONNECTED or ARC_CONNECTED; fromByte
 * scans the constants in order and returns OUT_OF_RANGE for any byte that matches none of them.
 */
package com.draratro.songpal.ble.client.param;

public enum ArcConnectionStatus {

    ERROR((byte) 0x00),
    // ARC Connection Status value (listed here)
    ARC_DISCONNECTED((byte) 0x01),
    ARC_CONNECTED((byte) 0x02),
    OUT_OF_RANGE((byte) 0xFF);

    private final byte value;

    ArcConnectionStatus(final byte v) {
        this.value = v;
    }

    public static ArcConnectionStatus fromByte(final byte input) {
        for (final ArcConnectionStatus e : values()) {
            if (e.value == input) {
                return e;
            }
        }

        return OUT_OF_RANGE;
    }

    public byte getValue() {
        return value;
    }
}
