/*
 * Turns the sign-in support byte into SUPPORTED, NOT_SUPPORTED or UNKNOWN, and back through
 * getValue.
 */
package com.draratro.songpal.ble.client.param;

public enum SeedsSignInSupport {

    NOT_SUPPORTED((byte) 0x00),
    SUPPORTED((byte) 0x01),
    /**
     * This value will be set when the received value is Out of Range.
     */
    UNKNOWN((byte) 0xff),
    ;

    private final byte value;

    SeedsSignInSupport(final byte value) {
        this.value = value;
    }

    /**
     * Scans constants in declaration order; 0x01 gives SUPPORTED, while 0x02 or any other unlisted
     * byte finds no match and returns UNKNOWN.
     */
    public static SeedsSignInSupport fromValue(final byte value) {
        for (final SeedsSignInSupport seedsSignInSupport : SeedsSignInSupport.values()) {
            if (seedsSignInSupport.value == value) {
                return seedsSignInSupport;
            }
        }

        return UNKNOWN;
    }

    public byte getValue() {
        return value;
    }
}
