/*
 * Translates the speaker setting trigger byte into JUST_CHECK, OFF, ON or OUT_OF_RANGE, and back
 * through getValue.
 */
package com.draratro.songpal.ble.client.param;

public enum SshAcsTvSpeakerSettingTriggerValue {
    /**
     * JUST_CHECK takes 0x00, which shifts OFF to 0x01 and ON to 0x02, unlike the OFF 0x00 and ON
     * 0x01 codes of the test tone trigger.
     */
    JUST_CHECK((byte) 0x00),
    OFF((byte) 0x01),
    ON((byte) 0x02),

    /**
     * This value will be set when the received value is Out of Range.
     */
    OUT_OF_RANGE((byte) 0xff);

    private final byte value;

    SshAcsTvSpeakerSettingTriggerValue(final byte value) {
        this.value = value;
    }

    public static SshAcsTvSpeakerSettingTriggerValue fromValue(final byte value) {
        for (final SshAcsTvSpeakerSettingTriggerValue sshAcsTvSpeakerSettingTriggerValue : SshAcsTvSpeakerSettingTriggerValue.values()) {
            if (sshAcsTvSpeakerSettingTriggerValue.value == value) {
                return sshAcsTvSpeakerSettingTriggerValue;
            }
        }
        // Returned for 0x03 to 0xfe, e.g. 0x03.
        return OUT_OF_RANGE;
    }

    public byte getValue() {
        return value;
    }
}
