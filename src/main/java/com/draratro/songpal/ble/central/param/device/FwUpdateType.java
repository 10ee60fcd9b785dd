package com.draratro.songpal.ble.central.param.device;

/**
 * Kind of firmware update the device reports, the high nibble of its update byte (kept in place, unshifted). Codes are this app's own numbering.
 */
public enum FwUpdateType {
    NONE(0x00),
    BLE(0x10),
    WIFI(0x20),
    OUT_OF_RANGE(0xF0);

    private final byte code;

    FwUpdateType(int code) {
        this.code = (byte) code;
    }

    /** The code this value is sent as. */
    public byte getValue() {
        return code;
    }

    /** The value sent as the given code, OUT_OF_RANGE for any other code. */
    public static FwUpdateType fromByteCode(byte code) {
        for (FwUpdateType e : values()) {
            if (e.code == code) {
                return e;
            }
        }
        return OUT_OF_RANGE;
    }
}
