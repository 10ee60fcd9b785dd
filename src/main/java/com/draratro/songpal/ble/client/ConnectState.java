/*
 * Maps numeric connection-state codes to constants with display labels. fromCode turns a raw code
 * into a state, and getLabel gives its text.
 */
package com.draratro.songpal.ble.client;

/**
 * Connecting state of BLE device.
 */
public enum ConnectState {
    /**
     * Disconnected state.
     */
    DISCONNECTED(0, "Disconnected"),
    /**
     * Connecting state.
     */
    CONNECTING(1, "Connecting"),
    /**
     * Connected state.
     */
    CONNECTED(2, "Connected"),
    /**
     * Disconnecting state.
     */
    DISCONNECTING(3, "Disconnecting"),

    // Unknown
    UNKNOWN(0xFF, "Unknown");

    private final int code;
    private final String label;

    ConnectState(int code, String label) {
        this.code = code;
        this.label = label;
    }

    /**
     * Codes 0 to 3 map to their states. Any other code, for example 4, returns UNKNOWN rather than
     * null.
     */
    public static ConnectState fromCode(int code) {
        for (ConnectState connectState : ConnectState.values()) {
            if (connectState.code == code) {
                return connectState;
            }
        }
        return UNKNOWN;
    }

    public String getLabel() {
        return label;
    }
}
