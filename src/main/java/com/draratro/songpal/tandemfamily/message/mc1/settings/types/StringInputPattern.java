package com.draratro.songpal.tandemfamily.message.mc1.settings.types;

public enum StringInputPattern {
    /** String Input Pattern, Input not available */
    INPUT_NOT_AVAILABLE((byte) 0x00),
    /** String Input Pattern,  ASCII only */
    ASCII_ONLY((byte) 0x01),
    /** String Input Pattern,  out of range */
    OUT_OF_RAGNE((byte) 0xFF);

    /**
     * Get an instance corresponding to a code byte.
     *
     * @param code A code byte
     * @return An instance
     */
    public static StringInputPattern fromCode(final byte code) {
        // An unmatched code returns the fallback constant under its spelling OUT_OF_RAGNE. Callers
        // must check for that constant, since the result is never null.
        for (StringInputPattern qt : StringInputPattern.values()) {
            if (code == qt.code) {
                return qt;
            }
        }
        return OUT_OF_RAGNE;
    }

    /**
     * Get a code byte of the target instance.
     *
     * @return A code byte
     */
    public byte getCode() {
        return code;
    }

    private StringInputPattern(final byte code) {
        this.code = code;
    }

    private final byte code;
}
