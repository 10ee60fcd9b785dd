/*
 * Decodes the speaker status byte into ERROR, OFF, ON or OUT_OF_RANGE, with getValue returning the
 * code for encoding.
 */
package com.draratro.songpal.ble.client.param;

public enum SshAcsTvSpeakerStatusValue {
    /**
     * A zero byte decodes to ERROR, not OUT_OF_RANGE; only 0x03 to 0xff reach the fallback.
     */
    ERROR((byte) 0x00),
    OFF((byte) 0x01),
    ON((byte) 0x02),

    /**
     * This value will be set when the received value is Out of Range.
     */
    OUT_OF_RANGE((byte) 0xff),
    ;

    private final byte value;

    SshAcsTvSpeakerStatusValue(final byte value) {
        this.value = value;
    }

    public static SshAcsTvSpeakerStatusValue fromValue(final byte value) {
        for (final SshAcsTvSpeakerStatusValue sshAcsTvSpeakerStatusValue : SshAcsTvSpeakerStatusValue.values()) {
            if (sshAcsTvSpeakerStatusValue.value == value) {
                return sshAcsTvSpeakerStatusValue;
            }
        }
        return OUT_OF_RANGE;
    }

    public byte getValue() {
        return value;
    }
}
