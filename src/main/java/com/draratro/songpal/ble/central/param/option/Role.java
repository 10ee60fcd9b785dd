/*
 * Maps role bytes 0 to 5 to constants; fromValue scans them in declaration order and returns
 * OUT_OF_RANGE for -1 (0xFF) and for any other unmatched byte, such as 9.
 */
package com.draratro.songpal.ble.central.param.option;

public enum Role {
    SUBWOOFER((byte) 0x0),
    REAR_L((byte) 0x1),
    REAR_R((byte) 0x2),
    REAR_LR((byte) 0x3),
    FRONT_L((byte) 0x4),
    FRONT_R((byte) 0x5),
    OUT_OF_RANGE((byte) 0xFF);

    private final byte value;

    Role(byte value){
        this.value = value;
    }

    public static Role fromValue(byte value) {
        for (Role role : Role.values()) {
            if (value == role.value) {
                return role;
            }
        }
        return OUT_OF_RANGE;
    }
}
