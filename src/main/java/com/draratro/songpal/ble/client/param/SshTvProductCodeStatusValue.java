/*
 * Translates the product code status byte into SUCCESS, three failure states or OUT_OF_RANGE, with
 * getValue giving the code back.
 */
package com.draratro.songpal.ble.client.param;

public enum SshTvProductCodeStatusValue {
    /**
     * SUCCESS takes 0x00, so a zero byte is a success here rather than an error.
     */
    SUCCESS ((byte) 0x00),
    UNSUPPORTED_TV((byte) 0x01),
    HDMI_DISCONNECTED((byte) 0x02),
    NO_RESPONSE((byte) 0x03),

    /**
     * This value will be set when the received value is Out of Range.
     */
    OUT_OF_RANGE((byte) 0xff),
    ;

    private final byte value;

    SshTvProductCodeStatusValue(final byte value) {
        this.value = value;
    }

    public static SshTvProductCodeStatusValue fromValue(final byte value) {
        for (final SshTvProductCodeStatusValue sshTvProductCodeStatusValue : SshTvProductCodeStatusValue.values()) {
            if (sshTvProductCodeStatusValue.value == value) {
                return sshTvProductCodeStatusValue;
            }
        }
        // Any byte from 0x04 to 0xfe, e.g. 0x04, returns OUT_OF_RANGE.
        return OUT_OF_RANGE;
    }

    public byte getValue() {
        return value;
    }
}
