package com.draratro.songpal.tandemfamily.message.tandem.param;

/**
 * Stamina (battery saving) mode reported with the battery information.
 */
public enum StaminaMode {
    OFF((byte) 0x00),
    ON((byte) 0x01),
    NOT_SUPPORTED((byte) 0x02);

    private final byte code;

    StaminaMode(byte code) {
        this.code = code;
    }

    /**
     * Bytes with no constant decode as NOT_SUPPORTED.
     */
    public static StaminaMode fromCode(byte code) {
        for (StaminaMode value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return NOT_SUPPORTED;
    }

    public byte getCode() {
        return code;
    }
}
