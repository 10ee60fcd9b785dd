/*
 * Code table for message kinds that carry one parameter, numbered 0x00 to 0x05. Its codes overlap
 * those of AppMessageType with different constants, so a byte only has meaning together with the
 * enum used to read it.
 */
package com.draratro.songpal.tandemfamily.message.tandem.param;

/**
 * AppMessageType with one parameter of AppMessage information.
 */

public enum AppMessageTypeWithOneParam {
    NO_USE((byte) 0x00),
    STAMINA_ON((byte) 0x01),
    STAMINA_OFF_VIA_SOUND_EFFECT((byte) 0x02),
    STAMINA_OFF_VIA_LIGHTING_MODE((byte) 0x03),
    TV_SOUND_BOOSTER_ON((byte) 0x04),
    TV_SOUND_BOOSTER_OFF((byte) 0x05);

    private final byte code;

    AppMessageTypeWithOneParam(byte code) {
        this.code = code;
    }

    /**
     * An unmatched byte such as 0x06 yields NO_USE, the same as 0x00.
     */
    public static AppMessageTypeWithOneParam fromCode(final byte byteCode) {
        for (AppMessageTypeWithOneParam type : AppMessageTypeWithOneParam.values()) {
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
