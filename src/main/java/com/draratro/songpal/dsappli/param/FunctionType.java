/*
 * Maps a function byte to a constant and back. fromValue compares against every constant in
 * declaration order and falls back to UNKNOWN, so gaps such as 0x05 to 0x0F, and values above 0x25
 * other than 0xFF, all become UNKNOWN.
 */
package com.draratro.songpal.dsappli.param;

public enum FunctionType {

    CURRENT_FUNCTION(0x00),

    MOBILE_DEVICE_MUSIC(0x01),

    MOBILE_DEVICE_PHONE_TEMPORARY(0x02),

    MOBILE_DEVICE_VOICE_CTRL(0x03),

    MOBILE_DEVICE_SPEECH_TEMPORARY(0x04),

    OFF(0x10),

    TUNER(0x20),

    CD(0x21),

    USB(0x22),

    USB_AUDIO(0x23),

    AUDIO_IN(0x24),

    TAPE(0x25),

    UNKNOWN((byte) 0xFF);

    private final byte value;

    FunctionType(int value) {
        this.value = (byte) value;
    }

    FunctionType(byte value) {
        this.value = value;
    }

    public static FunctionType fromValue(byte value) {
        for (final FunctionType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return UNKNOWN;
    }

    public byte getValue() {
        return value;
    }
}
