/*
 * Names the steps of the initial link sequence by their one-byte codes, 0x00 to 0x03, with UNKNOWN
 * for anything else.
 */
package com.draratro.songpal.tandemfamily.message.tandem.param;

/**
 * Enumeration for Initial Link Sequence State.
 */
public enum InitialLinkSequence {
    END_EXCHANGING_CAPABILITIES((byte) 0x00),
    START_SENDING_APP_INFO((byte) 0x01),
    START_RECEIVING_ACC_INFO((byte) 0x02),
    OMIT_RECEIVING_ACC_INFO((byte) 0x03),

    UNKNOWN((byte) 0xFF);

    private final byte code;

    InitialLinkSequence(byte code) {
        this.code = code;
    }

    /**
     * A byte such as 0x04 falls through the scan and returns UNKNOWN, as does an actual 0xFF.
     */
    public static InitialLinkSequence fromCode(byte code) {
        for (InitialLinkSequence value : values()) {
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
