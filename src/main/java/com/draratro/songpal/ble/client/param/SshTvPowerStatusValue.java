/*
 * Decodes the power status byte into two unknown-cause states, POWER_OFF, POWER_ON or
 * OUT_OF_RANGE, and returns the code through getValue.
 */
package com.draratro.songpal.ble.client.param;

public enum SshTvPowerStatusValue {
    /**
     * Codes 0x00 and 0x01 are separate constants, so code that tests for an unknown power state
     * must check both.
     */
    UNKNOWN_CAUSED_BY_NO_CONNECTION((byte) 0x00),

    UNKNOWN_CAUSED_BY_NO_RESPONSE((byte) 0x01),

    POWER_OFF((byte) 0x02),

    POWER_ON((byte) 0x03),

    /**
     * This value will be set when the received value is Out of Range.
     */
    OUT_OF_RANGE((byte) 0xff)
    ;

    private final byte value;

    SshTvPowerStatusValue(final byte value) {
        this.value = value;
    }

    public static SshTvPowerStatusValue fromValue(final byte value) {
        for (final SshTvPowerStatusValue roleOfDeviceValue : SshTvPowerStatusValue.values()) {
            if (roleOfDeviceValue.value == value) {
                return roleOfDeviceValue;
            }
        }
        // Returned for 0x04 to 0xfe.
        return OUT_OF_RANGE;
    }

    public byte getValue() {
        return value;
    }
}
