/*
 * Maps a one-byte group state: IDLE at 0x00, GROUPED at 0x01, and the in-progress states GROUPING,
 * JOINING, LEAVING and ENDING at 0x02 to 0x05. fromByte returns UNKNOWN for any other byte.
 */
package com.draratro.songpal.ble.client.param;

/** GroupStatusValue */
public enum GroupStatusValue {
    IDLE((byte)0x00),// Idle
    GROUPED((byte)0x01),// Grouped
    GROUPING((byte)0x02),// Grouping
    JOINING((byte)0x03),// Joining
    LEAVING((byte)0x04),// Leaving
    ENDING((byte)0x05),// Ending
    UNKNOWN((byte)0xFF);

    private final byte value;

    GroupStatusValue(final byte v) {
        this.value = v;
    }

    public static GroupStatusValue fromByte(final byte input) {
        for(final GroupStatusValue e: values()) {
            if(e.value == input) {
                return e;
            }
        }

        return UNKNOWN;
    }

    public byte getValue() { return value; }
}
