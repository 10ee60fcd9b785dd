/*
 * Maps a device role byte (0x00 single, 0x01 master, 0x02 player) to an enum constant and back,
 * with UNKNOWN for anything else.
 */
package com.draratro.songpal.ble.client.param;

public enum RoleOfDeviceValue {
    SINGLE((byte) 0x00),
    MASTER((byte) 0x01),
    PLAYER((byte) 0x02),

    /**
     * This value will be set when the received value is Out of Range.
     */
    UNKNOWN((byte) 0xff)
    ;

    private final byte value;

    RoleOfDeviceValue(final byte value) {
        this.value = value;
    }

    public static RoleOfDeviceValue fromValue(final byte value) {
        for (final RoleOfDeviceValue roleOfDeviceValue : RoleOfDeviceValue.values()) {
            if (roleOfDeviceValue.value == value) {
                return roleOfDeviceValue;
            }
        }
        // Covers 0x03 through 0xfe; 0xff is UNKNOWN's own code, so it is matched inside the loop
        // with the same result.
        return UNKNOWN;
    }

    public byte getValue() {
        return value;
    }
}
