package com.draratro.songpal.tandemfamily.message.tandem.param;

/**
 * Kind of system setting carried in SetupSystemInfo messages. Codes are grouped like SoundInfoDataType: the per-category types from 0x01, the whole system setup at 0x20.
 */
public enum SystemInfoDataType {
    SPEAKER_SETUP((byte) 0x01),
    DISPLAY((byte) 0x02),
    POWER_STATUS((byte) 0x03),
    CLOCK_TIMER((byte) 0x04),
    ZONE_POWER((byte) 0x05),
    SYSTEM((byte) 0x06),
    C4A((byte) 0x07),
    LIGHTING((byte) 0x08),
    SPEAKER_ACTION_CONTROL((byte) 0x09),
    PAIRING_DEVICE_MANAGEMENT((byte) 0x0A),
    HARDWARE_KEY_ASSIGNMENT((byte) 0x0B),
    SUPPORTED_NW_SETTING_TYPE((byte) 0x0C),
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
