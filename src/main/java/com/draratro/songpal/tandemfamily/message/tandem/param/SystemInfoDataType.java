package com.draratro.songpal.tandemfamily.message.tandem.param;

/**
 * Kind of system setting carried in SetupSystemInfo messages. The codes are those of ConnectSystemInfo's
 * capability data types and of the setting tree's system assortments.
 */
public enum SystemInfoDataType {
    SPEAKER_SETUP((byte) 0x10),
    DISPLAY((byte) 0x11),
    POWER_STATUS((byte) 0x12),
    CLOCK_TIMER((byte) 0x13),
    ZONE_POWER((byte) 0x30),
    SYSTEM((byte) 0x31),
    C4A((byte) 0x32),
    LIGHTING((byte) 0x33),
    SPEAKER_ACTION_CONTROL((byte) 0x34),
    PAIRING_DEVICE_MANAGEMENT((byte) 0x37),
    HARDWARE_KEY_ASSIGNMENT((byte) 0x35),
    SUPPORTED_NW_SETTING_TYPE((byte) 0x36),
    WHOLE_SYSTEM_SETUP_INFO((byte) 0x20),
    UNKNOWN((byte) 0xFF);

    private final byte code;

    SystemInfoDataType(byte code) {
        this.code = code;
    }

    /**
     * Bytes with no constant decode as UNKNOWN.
     */
    public static SystemInfoDataType fromCode(byte code) {
        for (SystemInfoDataType value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return UNKNOWN;
    }

    public byte getCode() {
        return code;
    }
}
