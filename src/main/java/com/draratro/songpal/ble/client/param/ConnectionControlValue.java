/*
 * Maps a one-byte Wi-Fi setting control command, 0x00 to start and 0x01 to end; fromByte returns
 * the matching constant or UNKNOWN, and getValue gives the raw byte back.
 */
package com.draratro.songpal.ble.client.param;

/** ConnectionControlValue */
public enum ConnectionControlValue {
    START_WIFI_SETTING((byte)0x00),// Start WIFI Setting
    END_WIFI_SETTING((byte)0x01),// End WIFI Setting
    UNKNOWN((byte)0xFF);

    private final byte value;

    ConnectionControlValue(final byte v) {
        this.value = v;
    }

    public static ConnectionControlValue fromByte(final byte input) {
        for(final ConnectionControlValue e: values()) {
            if(e.value == input) {
                return e;
            }
        }

        return UNKNOWN;
    }

    public byte getValue() { return value; }
}
