/*
 * Maps a capability category byte to a constant and back. fromValue scans all constants in order
 * and returns UNKNOWN for bytes with no entry, such as 0x08 to 0x0F.
 */
package com.draratro.songpal.dsappli.param;

public enum CapabilityType {

    GENERAL(0x00),

    AMPLIFIER(0x01),

    SYSTEM(0x02),

    CLOCK_TIMER(0x03),

    TUNER(0x04),

    NETWORK(0x05),

    CD(0x06),

    USB(0x07),

    UPDATE(0x10),

    UNKNOWN((byte) 0xFF);

    private final byte value;

    CapabilityType(int value) {
        this.value = (byte) value;
    }

    CapabilityType(byte value) {
        this.value = value;
    }

    public static CapabilityType fromValue(byte value) {
        for (final CapabilityType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return UNKNOWN;
    }

    public byte getValue() {
        return value;
    }
}
