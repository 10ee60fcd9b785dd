/*
 * Converts between the result of a Bluetooth mode change and its one-byte code.
 */
package com.draratro.songpal.tandemfamily.message.tandem.param;

public enum BluetoothModeStatusResult {
    SUCCESS((byte) 0x00),
    FAIL((byte) 0x01),
    OUT_OF_RANGE((byte) 0xFF);

    private final byte code;

    BluetoothModeStatusResult(final byte code) {
        this.code = code;
    }

    /**
     * 0x00 and 0x01 are the only decoded results; every other byte, including the real 0xFF,
     * becomes OUT_OF_RANGE.
     */
    public static BluetoothModeStatusResult fromCode(final byte byteCode) {
        for (BluetoothModeStatusResult result : BluetoothModeStatusResult.values()) {
            if (result.code == byteCode) {
                return result;
            }
        }

        return OUT_OF_RANGE;
    }

    public byte getCode() {
        return code;
    }
}
