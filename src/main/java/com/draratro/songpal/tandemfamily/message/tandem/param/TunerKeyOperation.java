package com.draratro.songpal.tandemfamily.message.tandem.param;

/**
 * Tuner key operations sent in TunerKeyEvent and announced in TunerKeyInfo.
 */
public enum TunerKeyOperation {
    NON((byte) 0x00),
    BAND_P((byte) 0x01),
    PRESET_P((byte) 0x02),
    PRESET_M((byte) 0x03),
    SEEK_P((byte) 0x04),
    SEEK_M((byte) 0x05),
    AUTO_PRESET((byte) 0x06),
    BAND_M((byte) 0x07),
    OUT_OF_RANGE((byte) 0xFF);

    private final byte code;

    TunerKeyOperation(byte code) {
        this.code = code;
    }

    /**
     * Bytes with no constant decode as OUT_OF_RANGE.
     */
    public static TunerKeyOperation fromCode(byte code) {
        for (TunerKeyOperation value : values()) {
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
