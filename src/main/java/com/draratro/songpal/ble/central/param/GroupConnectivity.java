/*
 * Lists the kinds of group connectivity, each fixing an integer code and a readable description in
 * its constant declaration; both values are final and set once by the constructor.
 */
package com.draratro.songpal.ble.central.param;

public enum GroupConnectivity {

    GROUPABLE_WITH_SAME_MODEL(0x00, "Groupable between same Model ID & Model Number devices only."),
    GROUPABLE_WITH_MODEL_NO_1(0x01, "Groupable between Connectivity Number 1 devices only."),
    UNKNOWN(0x0F, "Unknown");

    private final int code;
    private final String description;

    GroupConnectivity(final int code,
               final String description) {
        this.code = code;
        this.description = description;
    }
}
