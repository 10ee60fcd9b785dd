/*
 * Converts between Bluetooth mode constants and their one-byte codes.
 */
package com.draratro.songpal.tandemfamily.message.tandem.param;

public enum BluetoothMode {
    NORMAL_MODE((byte) 0x00),
    INQUIRY_SCAN_MODE((byte) 0x01),
    OUT_OF_RANGE((byte) 0xFF);

    private final byte code;

    BluetoothMode(final byte code) {
        this.code = code;
    }

    /**
     * Any byte other than 0x00 or 0x01 returns OUT_OF_RANGE, whether the received byte was 0xFF or
     * something else, such as 0x05.
     */
    public static BluetoothMode fromCode(final byte byteCode) {
        for (BluetoothMode bluetoothMode : BluetoothMode.values()) {
            if (bluetoothMode.code == byteCode) {
                return bluetoothMode;
            }
        }

        return OUT_OF_RANGE;
    }

    public byte getCode() {
        return code;
    }
}
