/*
 * Decodes the out-of-band preparation byte into BEGIN or END and encodes it back via getValue,
 * falling back to OUT_OF_RANGE for any other code.
 */
package com.draratro.songpal.ble.client.param;

public enum OutOfBandPreparationValue {
    BEGIN((byte) 0x01),
    END((byte) 0x02),
    /**
     * This value will be set when the received value is Out of Range.
     */
    OUT_OF_RANGE((byte) 0xff)
    ;

    private final byte value;

    OutOfBandPreparationValue(final byte value) {
        this.value = value;
    }

    public static OutOfBandPreparationValue fromValue(final byte value) {
        // Compares signed bytes, so 0x02 returns END, while 0x00 matches nothing and leaves the
        // loop to the fallback below.
        for (final OutOfBandPreparationValue sshOobeModePreparationValue : OutOfBandPreparationValue.values()) {
            if (sshOobeModePreparationValue.value == value) {
                return sshOobeModePreparationValue;
            }
        }

        return OUT_OF_RANGE;
    }

    public byte getValue() {
        return value;
    }
}
