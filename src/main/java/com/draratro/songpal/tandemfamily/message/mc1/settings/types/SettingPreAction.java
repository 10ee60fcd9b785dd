package com.draratro.songpal.tandemfamily.message.mc1.settings.types;

public enum SettingPreAction {
    /** Pre Action, None */
    NONE((byte) 0x00),
    /** out of range */
    OUT_OF_RANGE((byte) 0xFF);

    /**
     * Get an instance corresponding to a code byte.
     *
     * @param code A code byte
     * @return An instance
     */
    public static SettingPreAction fromCode(final byte code) {
        // NONE is the only real action. Every other code, 0xFF included, resolves to OUT_OF_RANGE,
        // so the result is never null.
        for (SettingPreAction qt : SettingPreAction.values()) {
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

    private SettingPreAction(final byte code) {
        this.code = code;
    }

    private final byte code;
}
