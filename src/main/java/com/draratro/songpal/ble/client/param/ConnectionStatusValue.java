/*
 * Maps a one-byte connection state, 0x00 DISCONNECTED and 0x01 CONNECTED; fromByte returns the
 * first constant whose byte matches, or UNKNOWN when none does, and getValue reverses the mapping.
 */
package com.draratro.songpal.ble.client.param;

/** ConnectionStatusValue */
public enum ConnectionStatusValue {
    DISCONNECTED((byte)0x00),// Disconnected
    CONNECTED((byte)0x01),// Connected
    UNKNOWN((byte)0xFF);

    private final byte value;

    ConnectionStatusValue(final byte v) {
        this.value = v;
    }

    public static ConnectionStatusValue fromByte(final byte input) {
        for(final ConnectionStatusValue e: values()) {
            if(e.value == input) {
                return e;
            }
        }

        return UNKNOWN;
    }

    public byte getValue() { return value; }
}
