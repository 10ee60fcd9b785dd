/*
 * Maps the test tone playback trigger byte to OFF (0x00) or ON (0x01); getValue supplies the byte
 * when encoding and fromValue decodes it.
 */
package com.draratro.songpal.ble.client.param;

public enum SshAcsTestTonePlaybackTriggerValue {
    OFF((byte) 0x00),
    ON((byte) 0x01),
    /**
     * This value will be set when the received value is Out of Range.
     */
    OUT_OF_RANGE((byte) 0xff),
    ;

    private final byte value;

    SshAcsTestTonePlaybackTriggerValue(final byte value) {
        this.value = value;
    }

    public static SshAcsTestTonePlaybackTriggerValue fromValue(final byte value) {
        for (final SshAcsTestTonePlaybackTriggerValue sshAcsTestTonePlaybackTriggerValue : SshAcsTestTonePlaybackTriggerValue.values()) {
            if (sshAcsTestTonePlaybackTriggerValue.value == value) {
                return sshAcsTestTonePlaybackTriggerValue;
            }
        }
        // Any other byte, e.g. 0x02, returns OUT_OF_RANGE; the sentinel's own code 0xff also
        // yields it through the loop.
        return OUT_OF_RANGE;
    }

    public byte getValue() {
        return value;
    }
}
