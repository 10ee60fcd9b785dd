/*
 * Maps single-byte codes 0x01 to 0x03 to named table constants; fromValue compares exactly and
 * returns UNKNOWN for any other byte, and since codes are distinct at most one matches.
 */
package com.draratro.songpal.dsappli.param.timer;

public enum TimeZoneTable {
    US_CA((byte) 0x01),
    EU_UK((byte) 0x02),
    EU_AF((byte) 0x03),
    UNKNOWN((byte) -1);

    public static TimeZoneTable fromValue(byte value) {
        for (TimeZoneTable option : TimeZoneTable.values()) {
            if (option.getCode() == value) {
                return option;
            }
        }
        return UNKNOWN;
    }

    private final byte code;

    TimeZoneTable(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }
}
