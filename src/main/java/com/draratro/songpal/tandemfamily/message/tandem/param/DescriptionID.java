/*
 * Maps each one-byte description code, 0x00 to 0x13, to a named constant and back; fromCode scans
 * the constants for an equal code and getCode returns the byte to write into a message.
 */
package com.draratro.songpal.tandemfamily.message.tandem.param;

/**
 * Enumeration for description ID.
 */
public enum DescriptionID {
    NO_DESCRIPTION((byte) 0x00),
    DESCRIPTION_FOR_CUSTOM_EQ_DISABLE((byte) 0x01),
    DESCRIPTION_FOR_BT_CODEC_CONNECTION_PRIOR((byte) 0x02),
    DESCRIPTION_FOR_BT_CODEC_SOUND_QUALITY_PRIOR((byte) 0x03),
    DESCRIPTION_FOR_BATTERY_INFO((byte) 0x04),
    DESCRIPTION_FOR_CUSTOM_EQ_ENABLE((byte) 0x05),
    DESCRIPTION_FOR_STAMINA_SOUND_FIELD((byte) 0x06),
    DESCRIPTION_FOR_STAMINA_ILLUMINATION((byte) 0x07),
    DESCRIPTION_FOR_BATTERY_CARE((byte) 0x08),
    SETTING_AVAILABLE_ONLY_ON_LIGHTING_MODE((byte) 0x09),
    SETTING_AVAILABLE_ONLY_ON_CANDLE_LIGHT_MODE((byte) 0x0A),
    DESCRIPTION_FOR_TV_SOUND_BOOSTER_ENABLE((byte) 0x0B),
    DESCRIPTION_FOR_TV_SOUND_BOOSTER_DISABLE((byte) 0x0C),
    DESCRIPTION_FOR_STAMINA_PLUS_ENABLE((byte) 0x0D),
    DESCRIPTION_FOR_STAMINA_PLUS_DISABLE((byte) 0x0E),
    DESCRIPTION_FOR_STAMINA_MODE((byte) 0x0F),
    DESCRIPTION_FOR_TOUCHPANEL_BACKLIGHT_STATUS((byte) 0x10),
    DESCRIPTION_FOR_STAMINA_SOUND_EFFECT_AND_LIGHTING((byte) 0x11),
    DESCRIPTION_FOR_STAMINA_SOUND_EFFECT_ONLY((byte) 0x12),
    DESCRIPTION_FOR_SENSING((byte) 0x13);

    /**
     * Wire value of the constant; each constant has a distinct code, so fromCode finds at most one
     * match.
     */
    private final byte code;

    DescriptionID(byte code) {
        this.code = code;
    }

    /**
     * Any byte outside 0x00 to 0x13, such as 0x14, yields NO_DESCRIPTION, which cannot be told
     * apart from a real 0x00.
     */
    public static DescriptionID fromCode(byte code) {
        for (DescriptionID value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return NO_DESCRIPTION;
    }

    public byte getCode() {
        return code;
    }
}
