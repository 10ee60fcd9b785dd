/*
 * Decodes the one-byte update inquiry type, from firmware update mode (0x01) through serial number
 * (0x06); fromByte scans constants in order and returns OUT_OF_RANGE otherwise.
 */
package com.draratro.songpal.tandemfamily.message.mdr.param;

public enum UpdateInquiredType {
    NO_USE((byte) 0x00),
    FW_UPDATE_MODE((byte) 0x01),
    CATEGORY_ID((byte) 0x02),
    SERVICE_ID((byte) 0x03),
    NATION_CODE((byte) 0x04),
    LANGUAGE((byte) 0x05),
    SERIAL_NUMBER((byte) 0x06),
    OUT_OF_RANGE((byte) -1);

    private final byte value;

    UpdateInquiredType(byte value) {
        this.value = value;
    }

    /**
     * E.g. 0x05 yields LANGUAGE and 0x07 yields OUT_OF_RANGE.
     */
    public static UpdateInquiredType fromByte(byte value) {
        for (UpdateInquiredType type : UpdateInquiredType.values()) {
            if (type.value == value) {
                return type;
            }
        }
        return OUT_OF_RANGE;
    }
}
