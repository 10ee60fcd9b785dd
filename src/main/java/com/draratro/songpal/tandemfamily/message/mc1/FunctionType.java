/*
 * Maps one-byte function codes to constants and back through getCode and fromCode. The values
 * cluster in ranges: 0x00 and 0x01, 0x10 to 0x19 without 0x14, 0x20 and 0x21, 0x25 to 0x28, 0x30
 * to 0x43 with 0x38 skipped, 0xa0 to 0xa3, 0xc0 to 0xc2, 0xd0 to 0xd7 and 0xe0 to 0xe2.
 */
package com.draratro.songpal.tandemfamily.message.mc1;

public enum FunctionType {
    FIXED_VALUE_FOR_INITIAL_SEQUENCE((byte) 0x00),
    DISCONNECTION((byte) 0x01),
    BLE_SETUP((byte) 0x10),
    SPOTIFY_CONNECT((byte) 0x11),
    C4A_GOOGLE_CAST((byte) 0x12),
    ALEXA_FOLLOWER((byte) 0x13),
    GHA((byte) 0x15),
    DLNA_DMR((byte) 0x16),
    BT_AUDIO_CLASSIC((byte) 0x17),
    BT_AUDIO_BLE_SINGLE_STREAM((byte) 0x18),
    BT_AUDIO_BLE_MULTI_STREAM((byte) 0x19),
    /**
     * The high nibbles 0x2, 0x3, 0xc, 0xd and 0xe match the CommandMc1 groups for source change,
     * settings, power, volume and mute, and CNCRGECIA.
     */
    SOURCE_CHANGE((byte) 0x20),
    SOURCE_CHANGE_WITH_SOURCE_NUMBER((byte) 0x21),
    PLUGIN_FIESTABLE((byte) 0x25),
    PLUGIN_ACAS((byte) 0x26),
    PLUGIN_MDR((byte) 0x27),
    PLUGIN_LED_BULB_SPEAKER((byte) 0x28),
    DEVICE_SETTINGS((byte) 0x30),
    DEVICE_SETTING_STRING((byte) 0x31),
    DEVICE_SETTING_BOOLEAN((byte) 0x32),
    DEVICE_SETTING_ENUM_STRING((byte) 0x33),
    DEVICE_SETTING_ENUM_INT((byte) 0x34),
    DEVICE_SETTING_ENUM_FLOAT((byte) 0x35),
    DEVICE_SETTING_RANGE_INT((byte) 0x36),
    DEVICE_SETTING_RANGE_FLOAT((byte) 0x37),
    DEVICE_SETTING_EXECUTABLE_ACC_OP((byte) 0x39),
    DEVICE_SETTING_EXECUTABLE_APP_OP((byte) 0x3a),
    DEVICE_SETTING_DIRECTORY((byte) 0x3b),
    DEVICE_SETTING_WEB_URL((byte) 0x3c),
    DEVICE_SETTING_CONCIERGE((byte) 0x3d),
    DEVICE_SETTING_SOUND_FIELD((byte) 0x3e),
    DEVICE_SETTING_LIGHTING((byte) 0x3f),
    DEVICE_SETTING_FW_UPDATE_ACC((byte) 0x40),
    DEVICE_SETTING_TIMEZONE((byte) 0x41),
    DEVICE_SETTING_EQ_WITH_PRESETS((byte) 0x42),
    DEVICE_SETTING_EQ_WITHOUT_PRESETS((byte) 0x43),

    /**
     * The four codes are consecutive, so HDMI n has code 0x9f plus n; for example, HDMI3 is 0xa2.
     */
    HDMI1((byte) 0xa0),
    HDMI2((byte) 0xa1),
    HDMI3((byte) 0xa2),
    HDMI4((byte) 0xa3),

    POWER_OFF((byte) 0xc0),
    RESTART((byte) 0xc1),
    BATTERY_LEVEL((byte) 0xc2),

    DIRECT_VOLUME_CTRL((byte) 0xd0),
    DIRECT_SUBWOOFER_VOLUME_CTRL((byte) 0xd1),
    DIRECT_REAR_VOLUME_CTRL((byte) 0xd2),
    UPDOWN_VOLUME_CTRL((byte) 0xd3),
    UPDOWN_SUBWOOFER_VOLUME_CTRL((byte) 0xd4),
    UPDOWN_REAR_VOLUME_CTRL((byte) 0xd5),
    MUTE_DIRECT((byte) 0xd6),
    MUTE_CYCLICAL((byte) 0xd7),

    CONCIERGE((byte) 0xe0),
    ECIA_BT((byte) 0xe1),
    ECIA_NW((byte) 0xe2),

    UNKNOWN((byte) 0xff),
    ;

    private final byte code;

    FunctionType(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }

    /**
     * Unlisted bytes such as 0x14 or 0x38 return UNKNOWN, as does 0xff itself; bytes above 0x7f,
     * such as 0xd6, still match because both sides are compared as signed bytes.
     */
    public static FunctionType fromCode(byte code) {
        for (FunctionType functionType : FunctionType.values()) {
            if (functionType.code == code) {
                return functionType;
            }
        }
        return UNKNOWN;
    }
}
