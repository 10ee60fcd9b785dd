/*
 * Converts the out-of-band mode byte to LED or LED_AND_SOUND and back, with OUT_OF_RANGE as the
 * result for codes outside 0x01 to 0x02.
 */
package com.draratro.songpal.ble.client.param;

public enum OutOfBandModeValue {
    LED((byte) 0x01),
    LED_AND_SOUND((byte) 0x02),

    /**
     * This value will be set when the received value is Out of Range.
     */
    OUT_OF_RANGE((byte) 0xff);

    private final byte value;

    OutOfBandModeValue(final byte value) {
        this.value = value;
    }

    public static OutOfBandModeValue fromValue(final byte value) {
        for (final OutOfBandModeValue outOfBandModeValue : OutOfBandModeValue.values()) {
            if (outOfBandModeValue.value == value) {
                return outOfBandModeValue;
            }
        }
        // Reached for 0x00 or any other unlisted byte; a received 0xff also yields OUT_OF_RANGE,
        // since (byte) 0xff equals -1 and matches the sentinel in the loop.
        return OUT_OF_RANGE;
    }

    public byte getValue() {
        return value;
    }
}
