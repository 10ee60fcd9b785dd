/*
 * Maps a one-byte Bluetooth mode to INQUIRY_SCAN, the only defined mode; fromByte scans the
 * constants and returns UNKNOWN for every other byte, including 0xFF itself.
 */
package com.draratro.songpal.ble.client.param;

/** BluetoothModeValue */
public enum BluetoothModeValue {
    INQUIRY_SCAN((byte)0x01),// Inquiry scan
    UNKNOWN((byte)0xFF);

    private final byte value;

    BluetoothModeValue(final byte v) {
        this.value = v;
    }

    public static BluetoothModeValue fromByte(final byte input) {
        for(final BluetoothModeValue e: values()) {
            if(e.value == input) {
                return e;
            }
        }

        return UNKNOWN;
    }

    public byte getValue() { return value; }
}
