/*
 * Maps a protocol info byte to one of two constants; fromCode resolves every byte other than 0x00
 * to OUT_OF_RANGE.
 */
package com.draratro.songpal.tandemfamily.message.common.param;

public enum ProtocolInfoType {
    FIXED_VALUE((byte) 0x00),
    /**
     * (byte) 0xff is -1 in Java, but fromCode compares byte with byte, so a raw 0xff still
     * matches.
     */
    OUT_OF_RANGE((byte) 0xff)
    ;

    private final byte code;

    ProtocolInfoType(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }

    public static ProtocolInfoType fromCode(byte code) {
        for (ProtocolInfoType info : values()) {
            if (info.code == code) {
                return info;
            }
        }
        return OUT_OF_RANGE;
    }
}
