/*
 * Decodes and encodes the one-byte notification trigger; fromValue compares the byte against each
 * constant's code and has no fallback constant.
 */
package com.draratro.songpal.ble.client.param;

public enum NotificationTriggerValue {
    @Deprecated
    IP_INFORMATION((byte) 0x01),
    SEEDS_SIGNING_DEVICE_INFORMATION((byte) 0x02),
    SSH_DEVICE_ID((byte) 0x03),
    ;

    private final byte value;

    NotificationTriggerValue(final byte value) {
        this.value = value;
    }

    public static NotificationTriggerValue fromValue(final byte value) {
        for (final NotificationTriggerValue notificationTriggerValue : NotificationTriggerValue.values()) {
            if (notificationTriggerValue.value == value) {
                return notificationTriggerValue;
            }
        }
        // When no constant matches (for example 0x00 or 0xff), null is returned, so callers must
        // check for null before use.
        return null;
    }

    public byte getValue() {
        return value;
    }
}
