/*
 * Maps group mode byte codes to constants. Only decoding is offered, since there is no getter for
 * the byte.
 */
package com.draratro.songpal.tandemfamily.message.tandem.param.sound;

public enum GroupMode {
    SINGLE((byte) 0x00),
    BT_MC_GROUP((byte) 0x10),
    WIRELESS_PARTY_CHAIN((byte) 0x11),
    BT_STEREO_PAIR((byte) 0x12),
    BT_PARTY_CONNECT((byte) 0x13),
    BT_STEREO_PAIR_NON_EDITABLE((byte) 0x14),
    BT_PARTY_CONNECT_NON_EDITABLE((byte) 0x15),
    WIFI_MR_GROUP((byte) 0x20),
    WIFI_MC_GROUP((byte) 0x30),
    ;

    private final byte value;

    GroupMode(final byte val) {
        this.value = val;
    }

    /**
     * Linear scan over values(); any unlisted byte, for example 0x16, falls back to SINGLE.
     */
    public static GroupMode fromValue(final byte target) {
        for (GroupMode param : values()) {
            if (param.value == target) {
                return param;
            }
        }
        return SINGLE;
    }
}
