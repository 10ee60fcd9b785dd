package com.draratro.songpal.ble.client.param;

public enum ReadyStatus {
    NOT_READY((byte) 0x00),
    READY_TO_CONNECT((byte) 0x01),
    /**
     * This value will be set when the received value is Out of Range.
     */
    OUT_OF_RANGE((byte) 0xff)
    ;

    private final byte value;

    ReadyStatus(final byte value) {
        this.value = value;
    }

    /**
     * Unlisted bytes map to OUT_OF_RANGE; a received 0xff matches that constant directly, so the
     * two are indistinguishable.
     */
    public static ReadyStatus fromValue(final byte value) {
        for (final ReadyStatus readyStatus : ReadyStatus.values()) {
            if (readyStatus.value == value) {
                return readyStatus;
            }
        }
        return OUT_OF_RANGE;
    }

    public byte getValue() {
        return value;
    }
}
