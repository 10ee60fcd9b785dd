package com.draratro.songpal.tandemfamily.message.tandem.param;

/**
 * Whether the device switches its audio source automatically to a newly playing paired device.
 */
public enum SourceSwitchControlSetting {
    OFF((byte) 0x00),
    ON((byte) 0x01),
    OUT_OF_RANGE((byte) 0xFF);

    private final byte code;

    SourceSwitchControlSetting(byte code) {
        this.code = code;
    }

    /**
     * Bytes with no constant decode as OUT_OF_RANGE.
     */
    public static SourceSwitchControlSetting fromCode(byte code) {
        for (SourceSwitchControlSetting value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return OUT_OF_RANGE;
    }

    public byte getCode() {
        return code;
    }
}
