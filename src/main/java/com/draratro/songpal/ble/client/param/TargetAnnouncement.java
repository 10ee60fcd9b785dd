package com.draratro.songpal.ble.client.param;

public enum TargetAnnouncement {
    REQUEST((byte) 0x01),
    /**
     * This value will be set when the received value is Out of Range.
     */
    UNKNOWN((byte) 0xff)
    ;

    private final byte value;

    TargetAnnouncement(final byte value) {
        this.value = value;
    }

    /**
     * REQUEST is 0x01, so 0x00 is unmatched; every unlisted byte, like 0xff, yields UNKNOWN rather
     * than null.
     */
    public static TargetAnnouncement fromValue(final byte value) {
        for (final TargetAnnouncement targetAnnouncement : TargetAnnouncement.values()) {
            if (targetAnnouncement.value == value) {
                return targetAnnouncement;
            }
        }
        return UNKNOWN;
    }

    public byte getValue() {
        return value;
    }
}
