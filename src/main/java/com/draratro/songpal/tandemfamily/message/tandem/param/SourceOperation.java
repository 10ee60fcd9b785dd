package com.draratro.songpal.tandemfamily.message.tandem.param;

/**
 * Playback operations a source announces in its capability (see UsbKeyOperation for the matching key codes).
 */
public enum SourceOperation {
    PLAY_PAUSE((byte) 0x01),
    TRACK_UP((byte) 0x02),
    TRACK_DOWN((byte) 0x03),
    STOP((byte) 0x06),
    FAST_FORWARD((byte) 0x08),
    FAST_REWIND((byte) 0x09),
    OUT_OF_RANGE((byte) 0xFF);

    private final byte code;

    SourceOperation(byte code) {
        this.code = code;
    }

    /**
     * Bytes with no constant decode as OUT_OF_RANGE.
     */
    public static SourceOperation fromCode(byte code) {
        for (SourceOperation value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return OUT_OF_RANGE;
    }

    public byte getCode() {
        return code;
    }
}
