/*
 * Tells which player a log entry concerns, written as "localPlayer" or "spotify".
 */
package com.draratro.songpal.app.j2objc.actionlog.param;

public enum AlPlayerType {
    LOCAL_PLAYER("localPlayer"),
    SPOTIFY("spotify");

    private final String wireValue;

    AlPlayerType(final String wireValue) {
        this.wireValue = wireValue;
    }

    public String getWireValue() {
        return wireValue;
    }
}
