package com.draratro.songpal.tandemfamily.message.tandem.param;

/**
 * What a speaker action control request sets: a sub category, a preset, a face or an element.
 */
public enum SpeakerActionControlTargetType {
    SUB_CATEGORY((byte) 0x00),
    PRESET((byte) 0x01),
    FACE((byte) 0x02),
    ELEMENT((byte) 0x03),
    OUT_OF_RANGE((byte) 0xFF);

    private final byte code;

    SpeakerActionControlTargetType(byte code) {
        this.code = code;
    }

    /**
     * Bytes with no constant decode as OUT_OF_RANGE.
     */
    public static SpeakerActionControlTargetType fromCode(byte code) {
        for (SpeakerActionControlTargetType value : values()) {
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
