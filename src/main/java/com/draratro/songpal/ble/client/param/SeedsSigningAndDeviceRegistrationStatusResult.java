/*
 * Maps the one-byte result code for signing and device registration status to an enum constant and
 * back, decoding unlisted bytes to UNKNOWN.
 */
package com.draratro.songpal.ble.client.param;

public enum SeedsSigningAndDeviceRegistrationStatusResult {
    NONE((byte) 0x00),
    SUCCESS((byte) 0x01),
    FAIL((byte) 0x02),
    /**
     * 0xff casts to byte -1, so fromCode((byte) -1) finds UNKNOWN in the scan itself rather than
     * through the fallback.
     */
    UNKNOWN((byte) 0xff),;

    private final byte code;

    SeedsSigningAndDeviceRegistrationStatusResult(byte code) {
        this.code = code;
    }

    public static SeedsSigningAndDeviceRegistrationStatusResult fromCode(byte code) {
        for (SeedsSigningAndDeviceRegistrationStatusResult value : values()) {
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
