/*
 * Maps variable type byte codes to constants, with UNKNOWN as the catch-all. UNKNOWN is coded
 * 0xFF, which as a Java byte is -1.
 */
package com.draratro.songpal.tandemfamily.message.tandem.param.sound;

public enum VariableType {
    A2DP_CONNECT_DEVICE_ADDRESS((byte)0x01),
    WIFI_CONNECTIVITY((byte)0x02),
    GROUP_DEVICE_INFORMATION((byte)0x03),
    GROUP_DEVICE_CHANNEL((byte)0x04),
    CONFIRMATION_TONE((byte)0x05),
    ALEXA_FOLLOWER((byte)0x06),
    GOOGLE_HOME_APP_ACTIVATION_STATUS((byte)0x07),
    ACTIONLOG_NOTIFIER((byte)0x08),
    ECIA_DEVICE_ID((byte)0x09),
    UNKNOWN((byte)0xFF),
    ;

    private final byte value;

    VariableType(byte value) {
        this.value = value;
    }

    /**
     * Linear scan over values(). A listed byte returns its constant; both 0xFF and any unlisted
     * byte, such as 0x0A, give UNKNOWN.
     */
    public static VariableType fromValue(final byte target) {
        for (VariableType var : values()) {
            if (var.value == target) {
                return var;
            }
        }
        return UNKNOWN;
    }

    public byte getValue() {
        return value;
    }
}
