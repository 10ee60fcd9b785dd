/*
 * Maps a one-byte VPT preset code to a constant: OFF at 0x00, four named presets at 0x01–0x04 and
 * reserved slots 0x05–0x0F.
 */
package com.draratro.songpal.tandemfamily.message.mdr.param;

public enum VptPresetId {
    OFF((byte)0x00),
    OUTDOOR_FESTIVAL((byte)0x01),
    ARENA((byte)0x02),
    CONCERT_HALL((byte)0x03),
    CLUB((byte)0x04),
    RESERVED_FOR_FUTURE_NO5((byte)0x05),
    RESERVED_FOR_FUTURE_NO6((byte)0x06),
    RESERVED_FOR_FUTURE_NO7((byte)0x07),
    RESERVED_FOR_FUTURE_NO8((byte)0x08),
    RESERVED_FOR_FUTURE_NO9((byte)0x09),
    RESERVED_FOR_FUTURE_NO10((byte)0x0a),
    RESERVED_FOR_FUTURE_NO11((byte)0x0b),
    RESERVED_FOR_FUTURE_NO12((byte)0x0c),
    RESERVED_FOR_FUTURE_NO13((byte)0x0d),
    RESERVED_FOR_FUTURE_NO14((byte)0x0e),
    RESERVED_FOR_FUTURE_NO15((byte)0x0f),
    /**
     * Shares 0x00 with OFF, which fromByte returns first, so only bytes outside 0x00–0x0F, e.g.
     * 0x10, decode to this.
     */
    OUT_OF_RANGE((byte)0x00);

    private final byte value;

    VptPresetId(byte value) {
        this.value = value;
    }

    /**
     * Scans values(), which returns a fresh array on each call, in declaration order.
     */
    public static VptPresetId fromByte(byte value) {
        for (VptPresetId type : VptPresetId.values()) {
            if (type.value == value) {
                return type;
            }
        }
        return OUT_OF_RANGE;
    }
}
