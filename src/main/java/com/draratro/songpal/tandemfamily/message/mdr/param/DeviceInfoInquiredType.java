/*
 * Decodes the one-byte device information inquiry type, covering model name, firmware version and
 * series/color queries; bytes outside 0x00–0x03 yield OUT_OF_RANGE.
 */
package com.draratro.songpal.tandemfamily.message.mdr.param;

public enum DeviceInfoInquiredType {
    NO_USE((byte) 0x00),
    MODEL_NAME((byte) 0x01),
    FW_VERSION((byte) 0x02),
    SERIES_AND_COLOR_INFO((byte) 0x03),
    OUT_OF_RANGE((byte) -1);

    private final byte value;

    DeviceInfoInquiredType(byte value) {
        this.value = value;
    }

    /**
     * E.g. 0x02 yields FW_VERSION, while 0x04 falls through the loop to OUT_OF_RANGE.
     */
    public static DeviceInfoInquiredType fromByte(byte value) {
        for (DeviceInfoInquiredType type : DeviceInfoInquiredType.values()) {
            if (type.value == value) {
                return type;
            }
        }
        return OUT_OF_RANGE;
    }
}
