/*
 * Decodes the noise cancelling on/off byte: 0x00 OFF, 0x01 ON, anything else OUT_OF_RANGE, which
 * also owns 0xFF.
 */
package com.draratro.songpal.tandemfamily.message.mdr.param;

public enum NcSettingValue {
    OFF((byte) 0x00),
    ON((byte) 0x01),
    OUT_OF_RANGE((byte) 0xFF);

    private final byte value;

    NcSettingValue(byte value) {
        this.value = value;
    }

    public static NcSettingValue fromByte(byte value) {
        for (NcSettingValue type : NcSettingValue.values()) {
            if (type.value == value) {
                return type;
            }
        }

        return OUT_OF_RANGE;
    }

}
