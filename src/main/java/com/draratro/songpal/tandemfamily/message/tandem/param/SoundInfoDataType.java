/*
 * Maps the sound info data type byte to a constant. Codes 0x01 to 0x04 cover volume and muting,
 * 0x10 to 0x12 cover equalizer and sound modes, and 0x20 covers whole sound control.
 */
package com.draratro.songpal.tandemfamily.message.tandem.param;

/**
 * Enumeration for sound info data type.
 */
public enum SoundInfoDataType {
    VOL_CONTROL((byte) 0x01),
    SW_VOL_CONTROL((byte) 0x02),
    MUTING((byte) 0x03),
    REAR_VOL_CONTROL((byte) 0x04),
    EQUALIZER((byte) 0x10),
    SOUND_MODE((byte) 0x11),
    SOUND_FIELD((byte) 0x12),
    WHOLE_SOUND_CONTROL((byte) 0x20),
    UNKNOWN((byte) 0xFF);

    private final byte code;

    SoundInfoDataType(byte code) {
        this.code = code;
    }

    /**
     * Gap codes such as 0x00 or 0x05 return UNKNOWN.
     */
    public static SoundInfoDataType fromCode(byte code) {
        for (SoundInfoDataType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return UNKNOWN;
    }

    public byte getCode() {
        return code;
    }
}
