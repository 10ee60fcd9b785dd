/*
 * Converts connecting state to its one-byte code and back.
 */
package com.draratro.songpal.tandemfamily.message.tandem.param;

/**
 * Connecting Status.
 */
public enum ConnectingStatus {
    NOT_CONNECTING((byte) 0x00),
    CONNECTING((byte) 0x01);

    private final byte code;

    ConnectingStatus(byte code) {
        this.code = code;
    }

    /**
     * Only 0x01 gives CONNECTING; every other byte returns NOT_CONNECTING.
     */
    public static ConnectingStatus fromCode(final byte byteCode) {
        for (ConnectingStatus status : ConnectingStatus.values()) {
            if (status.code == byteCode) {
                return status;
            }
        }
        return NOT_CONNECTING;
    }

    public byte getCode() {
        return code;
    }
}
