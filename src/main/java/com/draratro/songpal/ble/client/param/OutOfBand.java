package com.draratro.songpal.ble.client.param;

public enum OutOfBand {
    LED((byte) 0x00),
    LED_AND_SOUND((byte) 0x01),
    /**
     * This value will be set when the received value is Out of Range.
     */
    OUT_OF_RANGE((byte) 0xff)
    ;

    private final byte value;

    OutOfBand(final byte value) {
        this.value = value;
    }

    /**
     * Bytes other than 0x00 and 0x01 become OUT_OF_RANGE; a received 0xff matches that constant
     * directly, so both cases look alike.
     */
    public static OutOfBand fromValue(final byte value) {
        for (final OutOfBand outOfBand : OutOfBand.values()) {
            if (outOfBand.value == value) {
                return outOfBand;
            }
        }
        return OUT_OF_RANGE;
    }

    public byte getValue() {
        return value;
    }
}
