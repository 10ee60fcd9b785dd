/*
 * Converts the support-table version byte to a constant, with 0x00 for TABLE_1 and 0x01 for
 * TABLE_2; any other byte becomes OUT_OF_RANGE.
 */
package com.draratro.songpal.tandemfamily.message.mc1.connect.param;

/**
 * Defines the support table version.
 */
public enum SupportTable {
    /** SupportTable version 1 */
    TABLE_1((byte)0x00),

    TABLE_2((byte)0x01),

    OUT_OF_RANGE((byte) 0xff);

    private final byte code;

    SupportTable(byte code) {
        this.code = code;
    }

    /**
     * OUT_OF_RANGE itself carries 0xff, so a received 0xff and an unknown byte such as 0x02 both
     * come back as OUT_OF_RANGE.
     */
    public static SupportTable fromCode(byte code) {
        for (SupportTable type: values()) {
            if (type.code == code) {
                return type;
            }
        }
        return OUT_OF_RANGE;
    }

    public byte getCode() {
        return code;
    }
}
