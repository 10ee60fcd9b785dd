/*
 * Decodes whether file transfer is possible during a multi connection from its one-byte code, with
 * 0x00 meaning possible and 0x01 meaning impossible.
 */
package com.draratro.songpal.tandemfamily.message.tandem.param;

/**
 * Enumeration for Possibility of file transfer in multi connection
 */
public enum PossibilityOfFileTransferInMultiConnection {
    POSSIBLE((byte) 0x00),

    IMPOSSIBLE((byte) 0x01),

    OUT_OF_RANGE((byte) 0xFF);


    private final byte code;

    PossibilityOfFileTransferInMultiConnection(byte code) {
        this.code = code;
    }

    /**
     * Any other byte, such as 0x02, returns OUT_OF_RANGE, a third result distinct from IMPOSSIBLE.
     */
    public static PossibilityOfFileTransferInMultiConnection fromCode(byte code) {
        for (PossibilityOfFileTransferInMultiConnection value : values()) {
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
