package com.draratro.songpal.tandemfamily.message.mc1.settings.types;

public enum LightingPattern {
    MINIMUM_OFF((byte) 0x00),   /** Minimum Off. */
    MINIMUM_MIN((byte) 0x01),   /** Minimum Mini. */
    OUT_OF_RANGE((byte) 0xFF);  /** Out of Range */

    /**
     * Get an instance corresponding to a code byte.
     *
     * @param code A code byte
     * @return An instance
     */
    public static LightingPattern fromCode(final byte code) {
        // Codes other than 0x00 and 0x01 fall back to OUT_OF_RANGE rather than null, so callers
        // must compare against that constant instead of testing for null.
        for (LightingPattern qt : LightingPattern.values()) {
            if (code == qt.code) {
                return qt;
            }
        }
        return OUT_OF_RANGE;
    }

    /**
     * Get a code byte of the target instance.
     *
     * @return A code byte
     */
    public byte getCode() {
        return code;
    }

    private LightingPattern(final byte code) {
        this.code = code;
    }

    private final byte code;

}
