/*
 * Maps the result byte of a source switch request to a constant through fromCode, and a constant
 * back to its byte through getCode.
 */
package com.draratro.songpal.tandemfamily.message.tandem.param;

/**
 * Result of a source switch request.
 */
public enum SourceSwitchControlResult {
    SUCCESS((byte) 0x00),
    FAIL((byte) 0x01),
    FAIL_A2DP_NOT_CONNECT((byte) 0x02),
    FAIL_CALLING((byte) 0x03),
    FAIL_GIVE_PRIORITY_TO_VOICE_ASSISTANT((byte) 0x04),
    OUT_OF_RANGE((byte) 0xFF);

    private final byte code;

    SourceSwitchControlResult(byte code) {
        this.code = code;
    }

    /**
     * Bytes with no constant decode as OUT_OF_RANGE.
     */
    public static SourceSwitchControlResult fromCode(byte code) {
        // Linear scan of the six constants; a device byte of 0xFF lands on OUT_OF_RANGE, just like
        // an unmatched byte.
        for (SourceSwitchControlResult value : values()) {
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
