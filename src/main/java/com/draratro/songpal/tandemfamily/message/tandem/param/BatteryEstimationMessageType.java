/*
 * Maps the battery estimation message choice to its byte code and back.
 */
package com.draratro.songpal.tandemfamily.message.tandem.param;

public enum BatteryEstimationMessageType {
    DISPLAY_TIME((byte) 0x00),
    ONLY_A_FEW_LEFT_MESSAGE((byte) 0x01);

    private final byte code;

    BatteryEstimationMessageType(byte code) {
        this.code = code;
    }

    /**
     * Only 0x01 gives ONLY_A_FEW_LEFT_MESSAGE. Any other byte, such as 0x02, falls back to
     * DISPLAY_TIME.
     */
    public static BatteryEstimationMessageType fromCode(final byte byteCode) {
        for (BatteryEstimationMessageType setting : BatteryEstimationMessageType.values()) {
            if (setting.code == byteCode) {
                return setting;
            }
        }
        return DISPLAY_TIME;
    }

    public byte getCode() {
        return code;
    }
}
