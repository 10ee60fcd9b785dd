/*
 * Maps the one-byte group control commands GROUP, JOIN, LEAVE and END to 0x01 through 0x04;
 * fromByte returns UNKNOWN for anything else, including 0x00, which has no constant here.
 */
package com.draratro.songpal.ble.client.param;

/** GroupControlValue */
public enum GroupControlValue {
    GROUP((byte)0x01),// Group
    JOIN((byte)0x02),// Join
    LEAVE((byte)0x03),// Leave
    END((byte)0x04),// End
    UNKNOWN((byte)0xFF);

    private final byte value;

    GroupControlValue(final byte v) {
        this.value = v;
    }

    public static GroupControlValue fromByte(final byte input) {
        for(final GroupControlValue e: values()) {
            if(e.value == input) {
                return e;
            }
        }

        return UNKNOWN;
    }

    public byte getValue() { return value; }
}
