/*
 * Table of app message kinds, each tied to one of the consecutive codes 0x00 to 0x11. fromCode
 * turns a received byte into a constant, and getCode does the reverse.
 */
package com.draratro.songpal.tandemfamily.message.tandem.param;

public enum AppMessageType {
    NO_USE((byte) 0x00),
    IOS_DEVICE_DISCONNECTED((byte) 0x01),
    ATTENTION((byte) 0x02),
    ATTENTION_MSG_FOR_WPC((byte) 0x03),
    ATTENTION_MSG_SOUND_CALIBRATION_COMPLETED((byte) 0x04),
    STAMINA_ON((byte) 0x05),
    STAMINA_OFF((byte) 0x06),
    SOUND_EFFECT_OFF((byte) 0x07),
    SOUND_EFFECT_ON_EXTRA_BASS((byte) 0x08),
    SOUND_EFFECT_ON_LIVE_SOUND((byte) 0x09),
    TV_SOUND_BOOSTER_ON_SOUND_EFFECT((byte) 0x0A),
    TV_SOUND_BOOSTER_ON_STAMINA((byte) 0x0B),
    TV_SOUND_BOOSTER_ON((byte) 0x0C),
    TV_SOUND_BOOSTER_OFF_SOUND_EFFECT((byte) 0x0D),
    TV_SOUND_BOOSTER_OFF_STAMINA((byte) 0x0E),
    SOUND_EFFECT_ULT_ON((byte) 0x0F),
    SOUND_EFFECT_CUSTOM_ON((byte) 0x10),
    SOUND_EFFECT_OFF_ON((byte) 0x11);

    private final byte code;

    AppMessageType(byte code) {
        this.code = code;
    }

    /**
     * Linear search over the eighteen constants. Any byte above 0x11 or negative, for example
     * 0x12, returns NO_USE, so an unknown code looks the same as an explicit 0x00.
     */
    public static AppMessageType fromCode(final byte byteCode) {
        for (AppMessageType type : AppMessageType.values()) {
            if (type.code == byteCode) {
                return type;
            }
        }
        return NO_USE;
    }

    public byte getCode() {
        return code;
    }
}
