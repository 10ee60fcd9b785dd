/*
 * Maps the one-byte device registration status code to an enum constant and back, with fromCode
 * turning any unlisted byte into UNKNOWN.
 */
package com.draratro.songpal.ble.client.param;

public enum DeviceRegistrationStatusValue {
    NOT_REGISTERED((byte) 0x00),
    REGISTERING((byte) 0x01),
    REGISTERED((byte) 0x02),
    UNKNOWN((byte) 0xff);

    private final byte code;

    DeviceRegistrationStatusValue(byte code) {
        this.code = code;
    }

    /**
     * Scans values() in declaration order; for example 0x02 gives REGISTERED, while 0x05 matches
     * nothing and falls through to UNKNOWN.
     */
    public static DeviceRegistrationStatusValue fromCode(byte code) {
        for (DeviceRegistrationStatusValue value : values()) {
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
