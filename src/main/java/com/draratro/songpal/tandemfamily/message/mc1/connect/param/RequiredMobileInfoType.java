package com.draratro.songpal.tandemfamily.message.mc1.connect.param;

/**
 * Defines the mobile device information the target device requires.
 */
public enum RequiredMobileInfoType {
    /** Mobile device clock information */
    CLOCK((byte)0x00),

    /** Mobile device display language information */
    DISPLAY_LANGUAGE((byte)0x01),

    OUT_OF_RANGE((byte) 0xff);

    private final byte code;

    RequiredMobileInfoType(byte code) {
        this.code = code;
    }

    /**
     * Uses the same codes as MobileInfoType. An unrecognized byte becomes OUT_OF_RANGE, so callers
     * never receive null.
     */
    public static RequiredMobileInfoType fromCode(byte code) {
        for (RequiredMobileInfoType type: values()) {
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
