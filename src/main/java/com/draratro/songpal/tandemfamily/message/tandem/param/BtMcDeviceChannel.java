/*
 * Maps a device's channel assignment to its byte code and back.
 */
package com.draratro.songpal.tandemfamily.message.tandem.param;

/**
 * BT MC device Channel.
 */
public enum BtMcDeviceChannel {
    STEREO((byte) 0x00),
    LEFT((byte) 0x01),
    RIGHT((byte) 0x02),
    MONAURAL((byte) 0x03);

    private final byte code;

    BtMcDeviceChannel(byte code) {
        this.code = code;
    }

    /**
     * A byte outside 0x00 to 0x03, such as 0x04, falls back to STEREO, the same result a real 0x00
     * gives.
     */
    public static BtMcDeviceChannel fromCode(final byte byteCode) {
        for (BtMcDeviceChannel deviceChannel : BtMcDeviceChannel.values()) {
            if (deviceChannel.code == byteCode) {
                return deviceChannel;
            }
        }
        return STEREO;
    }

    public byte getCode() {
        return code;
    }
}
