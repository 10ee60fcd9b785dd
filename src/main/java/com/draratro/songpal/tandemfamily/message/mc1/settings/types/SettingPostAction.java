package com.draratro.songpal.tandemfamily.message.mc1.settings.types;

public enum SettingPostAction {
    /** The Post Action, None */
    NONE((byte) 0x00),
    /** Out of Range */
    OUT_OF_RANGE((byte) 0xFF);

    /**
     * Get an instance corresponding to a code byte.
     *
     * @param code A code byte
     * @return An instance
     */
    public static SettingPostAction fromCode(final byte code) {
        // NONE is the only real action. Any other code, 0xFF included, comes back as OUT_OF_RANGE
        // and never as null.
        for (SettingPostAction qt : SettingPostAction.values()) {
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

    private SettingPostAction(final byte code) {
        this.code = code;
    }

    private final byte code;
}
