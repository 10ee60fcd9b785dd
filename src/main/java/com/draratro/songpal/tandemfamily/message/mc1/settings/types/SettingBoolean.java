package com.draratro.songpal.tandemfamily.message.mc1.settings.types;

/**
 * ON is encoded as 0x00 and OFF as 0x01. Always convert through getCode and fromCode rather than
 * assuming that zero means off.
 */
public enum SettingBoolean {
    /** ON */
    ON((byte) 0x00),
    /** OFF */
    OFF((byte) 0x01),
    /** Out of Range */
    OUT_OF_RANGE((byte) 0xFF);

    /**
     * Get an instance corresponding to a code byte.
     *
     * @param code A code byte
     * @return An instance
     */
    public static SettingBoolean fromCode(final byte code) {
        for (SettingBoolean qt : SettingBoolean.values()) {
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

    private SettingBoolean(byte code) {
        this.code = code;
    }

    private final byte code;
}
