/*
 * Holds the single launch trigger code 0x00 plus an OUT_OF_RANGE fallback, converting between byte
 * and constant in both directions.
 */
package com.draratro.songpal.ble.client.param;

public enum SshLaunchTvFunctionTriggerValue {
    BCA_USAGE_SETTING_SCREEN((byte) 0x00),

    /**
     * This value will be set when the received value is Out of Range.
     */
    OUT_OF_RANGE((byte) 0xff),
    ;

    private final byte value;

    SshLaunchTvFunctionTriggerValue(final byte value) {
        this.value = value;
    }

    public static SshLaunchTvFunctionTriggerValue fromValue(final byte value) {
        // Only 0x00 and 0xff match a constant; 0x00 yields BCA_USAGE_SETTING_SCREEN and 0xff the
        // sentinel.
        for (final SshLaunchTvFunctionTriggerValue sshLaunchTvFunctionTriggerValue : SshLaunchTvFunctionTriggerValue.values()) {
            if (sshLaunchTvFunctionTriggerValue.value == value) {
                return sshLaunchTvFunctionTriggerValue;
            }
        }
        // Every other byte, e.g. 0x01, ends here.
        return OUT_OF_RANGE;
    }

    public byte getValue() {
        return value;
    }
}
