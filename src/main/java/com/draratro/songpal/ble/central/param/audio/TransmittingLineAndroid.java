package com.draratro.songpal.ble.central.param.audio;

/**
 * The line the device uses to carry Tandem to an Android phone, the low nibble of its transmitting-line byte. Codes are this app's own numbering.
 */
public enum TransmittingLineAndroid {
    NONE(0x00),
    SPP(0x01),
    BLE(0x02),
    OUT_OF_RANGE(0x0F);

    private final byte code;

    TransmittingLineAndroid(int code) {
        this.code = (byte) code;
    }

    /** The code this value is sent as. */
    public byte getValue() {
        return code;
    }

    /** The value sent as the given code, OUT_OF_RANGE for any other code. */
    public static TransmittingLineAndroid fromByteCode(byte code) {
        for (TransmittingLineAndroid e : values()) {
            if (e.code == code) {
                return e;
            }
        }
        return OUT_OF_RANGE;
    }
}
