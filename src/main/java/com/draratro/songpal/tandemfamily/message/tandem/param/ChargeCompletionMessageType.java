/*
 * Maps the message shown on charge completion to its byte code and back, with DISPLAY_TIME as the
 * fallback.
 */
package com.draratro.songpal.tandemfamily.message.tandem.param;

public enum ChargeCompletionMessageType {
    DISPLAY_TIME((byte) 0x00),
    ONLY_A_FEW_LEFT_MESSAGE((byte) 0x01),
    CHARGING_COMPLETE_MESSAGE((byte) 0x02),
    CHARGING_COMPLETE_BATTERY_CARE_MESSAGE((byte) 0x03);

    private final byte code;

    ChargeCompletionMessageType(byte code) {
        this.code = code;
    }

    /**
     * A byte outside 0x00 to 0x03, such as 0x04, returns DISPLAY_TIME, the same result a real 0x00
     * gives.
     */
    public static ChargeCompletionMessageType fromCode(final byte byteCode) {
        for (ChargeCompletionMessageType setting : ChargeCompletionMessageType.values()) {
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
