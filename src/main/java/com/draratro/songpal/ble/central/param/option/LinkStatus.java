/*
 * Maps link status bytes to constants; fromValue compares the signed byte, so (byte) 0xFF, that is
 * -1, matches OUT_OF_RANGE, which is also returned for any unmatched byte.
 */
package com.draratro.songpal.ble.central.param.option;

public enum LinkStatus {
    INITIAL((byte) 0x0),
    LINKING((byte) 0x1),
    LINKED((byte) 0x2),
    OUT_OF_RANGE((byte) 0xFF);

    private final byte value;

    LinkStatus(byte value){
        this.value = value;
    }

    public static LinkStatus fromValue(byte value) {
        for (LinkStatus status : LinkStatus.values()) {
            if (value == status.value) {
                return status;
            }
        }
        return OUT_OF_RANGE;
    }
}
