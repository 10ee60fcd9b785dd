package com.draratro.songpal.tandemfamily.message.tandem.param;

/**
 * Kind of information in a speaker action control reply or change: sub category, preset, face or element.
 */
public enum SpeakerActionControlInformationType {
    SUB_CATEGORY((byte) 0x00),
    PRESET((byte) 0x01),
    FACE((byte) 0x02),
    ELEMENT((byte) 0x03),
    OUT_OF_RANGE((byte) 0xFF);

    private final byte code;

    SpeakerActionControlInformationType(byte code) {
        this.code = code;
    }

    /**
     * Bytes with no constant decode as OUT_OF_RANGE.
     */
    public static SpeakerActionControlInformationType fromCode(byte code) {
        for (SpeakerActionControlInformationType value : values()) {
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
