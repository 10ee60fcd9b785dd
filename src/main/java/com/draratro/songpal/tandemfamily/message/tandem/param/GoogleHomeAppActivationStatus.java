/*
 * Decodes and encodes the one-byte activation status for the Google Home app as one of three
 * constants.
 */
package com.draratro.songpal.tandemfamily.message.tandem.param;

/**
 * Enumeration for Google Home App Activation Status.
 */
public enum GoogleHomeAppActivationStatus {
    NOT_ACTIVATED((byte) 0x00),

    ACTIVATED((byte) 0x01),

    /**
     * (byte) 0xFF is -1 in Java, so this code is compared as a signed byte like every other code.
     */
    OUT_OF_RANGE((byte) 0xFF);

    private final byte code;

    GoogleHomeAppActivationStatus(byte code) {
        this.code = code;
    }

    /**
     * Any byte other than 0x00 and 0x01, such as 0x02, returns OUT_OF_RANGE, the same result as a
     * received 0xFF.
     */
    public static GoogleHomeAppActivationStatus fromCode(byte code) {
        for (GoogleHomeAppActivationStatus value : values()) {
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
