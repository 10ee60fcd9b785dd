package com.draratro.songpal.tandemfamily.message.tandem.param;

/**
 * SiriusXM key operations sent in SxmKeyEvent and announced in SxmKeyInfo.
 */
public enum SxmKeyOperation {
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

    SxmKeyOperation(byte code) {
        this.code = code;
    }

    /**
     * Bytes with no constant decode as OUT_OF_RANGE.
     */
    public static SxmKeyOperation fromCode(byte code) {
        for (SxmKeyOperation value : values()) {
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
