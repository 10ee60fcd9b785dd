/*
 * Maps concierge id bytes to constants; fromCode scans all values and returns OUT_OF_RANGE for any
 * unknown byte, which the factories treat as a rejection marker.
 */
package com.draratro.songpal.tandemfamily.message.mc1.cncrgecia.param;

public enum ConciergeId {

    HELP((byte)0x00),
    WIFI_CONNECTIVITY((byte)0x01),
    OUT_OF_RANGE((byte) 0xFF),
    ;

    private final byte code;

    ConciergeId(byte code) {
        this.code = code;
    }

    public static ConciergeId fromCode(byte code) {
        for (ConciergeId type : values()) {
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
