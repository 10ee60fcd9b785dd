package com.draratro.songpal.ble.client.param;

/** GroupStatusBroadcastValue: the state a broadcast group reports. */
public enum GroupStatusBroadcastValue {
    /**
     * The codes follow GroupStatusValue; JOINED (a player's own join finished) comes after them.
     */
    IDLE((byte)0x00),// Idle
    GROUPED((byte)0x01),// Grouped
    GROUPING((byte)0x02),// Grouping
    JOINING((byte)0x03),// Joining
    LEAVING((byte)0x04),// Leaving
    ENDING((byte)0x05),// Ending
    JOINED((byte)0x06),// Joined
    UNKNOWN((byte)0xFF);

    private final byte value;

    GroupStatusBroadcastValue(final byte v) {
        this.value = v;
    }

    /**
     * Both 0xFF and unlisted bytes give UNKNOWN.
     */
    public static GroupStatusBroadcastValue fromByte(final byte input) {
        for(final GroupStatusBroadcastValue e: values()) {
            if(e.value == input) {
                return e;
            }
        }

        return UNKNOWN;
    }

    public byte getValue() { return value; }
}
