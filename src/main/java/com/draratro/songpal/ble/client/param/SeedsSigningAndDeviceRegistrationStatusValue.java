/*
 * Decodes the sign-in and registration progress byte into one of seven listed states or UNKNOWN;
 * getValue gives back the code. The listed codes run from 0x00 to 0x06 with no gaps.
 */
package com.draratro.songpal.ble.client.param;

public enum SeedsSigningAndDeviceRegistrationStatusValue {
    NOT_STARTED((byte) 0x00),
    SIGNING_IN((byte) 0x01),
    REGISTERING((byte) 0x02),
    SUCCESS((byte) 0x03),
    FAIL_TO_SIGN_IN((byte) 0x04),
    FAIL_TO_REGISTER_LIMIT_EXCEED((byte) 0x05),
    FAIL_TO_REGISTER_OTHER_REASON((byte) 0x06),
    /**
     * This value will be set when the received value is Out of Range.
     */
    UNKNOWN((byte) 0xff)
    ;

    private final byte value;

    SeedsSigningAndDeviceRegistrationStatusValue(final byte value) {
        this.value = value;
    }

    public static SeedsSigningAndDeviceRegistrationStatusValue fromValue(final byte value) {
        for (final SeedsSigningAndDeviceRegistrationStatusValue seedsSigningAndDeviceRegistrationStatusValue : SeedsSigningAndDeviceRegistrationStatusValue.values()) {
            if (seedsSigningAndDeviceRegistrationStatusValue.value == value) {
                return seedsSigningAndDeviceRegistrationStatusValue;
            }
        }
        // Reached for 0x07 to 0xfe, e.g. 0x07 returns UNKNOWN; 0xff reaches UNKNOWN through the
        // loop because it is that constant's own code.
        return UNKNOWN;
    }

    public byte getValue() {
        return value;
    }
}
