/*
 * Decodes the one-byte PKCE method selector, 0x00 for PLAIN and 0x01 for S_256; fromByte searches
 * the constants in order and returns OUT_OF_RANGE for any other byte.
 */
package com.draratro.songpal.ble.client.param;

/**
 * Code Challenge method to indicate the algorithm used in PKCE.
 *
 */
public enum CodeChallengeMethod {
    PLAIN((byte) 0x00),
    S_256((byte) 0x01),
    OUT_OF_RANGE((byte) 0xFF);

    private final byte value;

    CodeChallengeMethod (byte value) {
        this.value = value;
    }

    public static CodeChallengeMethod fromByte(final byte input) {
        for (final CodeChallengeMethod e: values()) {
            if (e.value == input) {
                return e;
            }
        }

        return OUT_OF_RANGE;
    }
}
