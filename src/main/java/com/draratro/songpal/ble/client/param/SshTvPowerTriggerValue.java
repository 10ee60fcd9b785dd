/*
 * Maps the power trigger byte to JUST_CHECK (0x00), POWER_OFF (0x01) or POWER_ON (0x02) and back,
 * with OUT_OF_RANGE for anything else.
 */
package com.draratro.songpal.ble.client.param;

public enum SshTvPowerTriggerValue {
    JUST_CHECK((byte) 0x00),
    POWER_OFF((byte) 0x01),
    /**
     * These codes differ from the power status enum's, where POWER_ON is 0x03, so raw bytes cannot
     * be shared between the two.
     */
    POWER_ON((byte) 0x02),
    /**
     * This value will be set when the received value is Out of Range.
     */
    OUT_OF_RANGE((byte) 0xff)
    ;

    private final byte value;

    SshTvPowerTriggerValue(final byte value) {
        this.value = value;
    }

    public static SshTvPowerTriggerValue fromValue(final byte value) {
        for (final SshTvPowerTriggerValue sshTvPowerTriggerValue : SshTvPowerTriggerValue.values()) {
            if (sshTvPowerTriggerValue.value == value) {
                return sshTvPowerTriggerValue;
            }
        }
        // E.g. 0x03 returns OUT_OF_RANGE.
        return OUT_OF_RANGE;
    }

    public byte getValue() {
        return value;
    }
}
