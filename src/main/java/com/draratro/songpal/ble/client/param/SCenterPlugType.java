/*
 * Translates the plug type byte into one of six listed constants or OUT_OF_RANGE, and getValue
 * returns the byte for the reverse direction.
 */
package com.draratro.songpal.ble.client.param;

public enum SCenterPlugType {
    /**
     * ERROR holds the code 0x00, so a zero byte decodes to ERROR rather than OUT_OF_RANGE.
     */
    ERROR((byte) 0x00),
    NOT_EXISTED((byte) 0x01),
    COMPOSITE_VIDEO_INPUT((byte) 0x02),
    DIGITAL_AUDIO_OUTPUT((byte) 0x03),
    HEADPHONE_PLUG((byte) 0x04),
    DEDICATED_PLUG((byte) 0x05),

    /**
     * This value will be set when the received value is Out of Range.
     */
    OUT_OF_RANGE((byte) 0xff)
    ;

    private final byte value;

    SCenterPlugType(final byte value) {
        this.value = value;
    }

    public static SCenterPlugType fromValue(final byte value) {
        for (final SCenterPlugType roleOfDeviceValue : SCenterPlugType.values()) {
            if (roleOfDeviceValue.value == value) {
                return roleOfDeviceValue;
            }
        }
        // Any byte from 0x06 to 0xfe ends here, e.g. 0x06 gives OUT_OF_RANGE.
        return OUT_OF_RANGE;
    }

    public byte getValue() {
        return value;
    }
}
