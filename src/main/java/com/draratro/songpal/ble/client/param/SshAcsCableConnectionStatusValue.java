/*
 * Converts the cable connection status byte to DISCONNECTED or CONNECTED and back, using
 * OUT_OF_RANGE as the fallback for unlisted codes.
 */
package com.draratro.songpal.ble.client.param;

public enum SshAcsCableConnectionStatusValue {
    DISCONNECTED((byte) 0x00),
    CONNECTED((byte) 0x01),
    /**
     * This value will be set when the received value is Out of Range.
     */
    OUT_OF_RANGE((byte) 0xff),
    ;

    private final byte value;

    SshAcsCableConnectionStatusValue(final byte value) {
        this.value = value;
    }

    public static SshAcsCableConnectionStatusValue fromValue(final byte value) {
        // Equality is on signed bytes, so callers pass the raw received byte; e.g. 0x01 returns
        // CONNECTED, and 0x02 falls through to OUT_OF_RANGE.
        for (final SshAcsCableConnectionStatusValue sshAcsCableConnectionStatusValue : SshAcsCableConnectionStatusValue.values()) {
            if (sshAcsCableConnectionStatusValue.value == value) {
                return sshAcsCableConnectionStatusValue;
            }
        }

        return OUT_OF_RANGE;
    }

    public byte getValue() {
        return value;
    }

}
