package com.draratro.songpal.ble.central.param.audio.v2;

/**
 * Type of a chunk in version 2 advertising data, the low nibble of the chunk header, in the order the parser reads them.
 */
public enum ChunkType {
    BASIC_INFORMATION(0x00),
    TANDEM_TRANSMITTING_LINE_AUDIO_STREAM(0x01),
    DEVICE_STATUS_FOR_SSH(0x02),
    CLASSIC_BLUETOOTH_HASH_FOR_SSH(0x03),
    TV_PRODUCT_INFORMATION(0x04),
    DEVICE_STATUS_FOR_OPT_SPK(0x05),
    OUT_OF_RANGE(0x0F);

    private final byte code;

    ChunkType(int code) {
        this.code = (byte) code;
    }

    /** The code this value is sent as. */
    public byte getValue() {
        return code;
    }

    /** The value sent as the given code, OUT_OF_RANGE for any other code. */
    public static ChunkType fromByteCode(byte code) {
        for (ChunkType e : values()) {
            if (e.code == code) {
                return e;
            }
        }
        return OUT_OF_RANGE;
    }
}
