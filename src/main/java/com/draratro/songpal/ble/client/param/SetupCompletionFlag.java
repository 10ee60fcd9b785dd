/*
 * Maps the setup completion byte to NOT_COMPLETED (0x01) or COMPLETED (0x02), with OUT_OF_RANGE
 * for other codes.
 */
package com.draratro.songpal.ble.client.param;

public enum SetupCompletionFlag {
    NOT_COMPLETED((byte) 0x01),
    COMPLETED((byte) 0x02),
    /**
     * This value will be set when the received value is Out of Range.
     */
    OUT_OF_RANGE((byte) 0xff);

    private final byte value;

    SetupCompletionFlag(final byte value) {
        this.value = value;
    }

    public static SetupCompletionFlag fromValue(final byte value) {
        for (final SetupCompletionFlag setupCompletionFlag : SetupCompletionFlag.values()) {
            if (setupCompletionFlag.value == value) {
                return setupCompletionFlag;
            }
        }
        // 0x00 is not a listed code here, so a zero byte returns OUT_OF_RANGE rather than
        // NOT_COMPLETED.
        return OUT_OF_RANGE;
    }

    public byte getValue() {
        return value;
    }
}
