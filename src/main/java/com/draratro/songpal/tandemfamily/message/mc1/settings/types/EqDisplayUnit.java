package com.draratro.songpal.tandemfamily.message.mc1.settings.types;

public enum EqDisplayUnit {
    /** the Display Unit, HZ */
    HZ((byte) 0x00),
    /** the Display Unit, KHZ */
    KHZ((byte) 0x01),
    /** the Display Unit, MHZ */
    MHZ((byte) 0x02),
    /** Out of Range */
    OUT_OF_RANGE((byte) 0xFF);

    /**
     * Get an instance corresponding to a code byte.
     *
     * @param code A code byte
     * @return An instance
     */
    public static EqDisplayUnit fromCode(final byte code) {
        // Scans every constant in turn. An unknown code returns OUT_OF_RANGE and never null, and
        // the byte 0xFF also maps to OUT_OF_RANGE.
        for (EqDisplayUnit qt : EqDisplayUnit.values()) {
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

    private EqDisplayUnit(final byte code) {
        this.code = code;
    }

    private final byte code;
}
