/*
 * Names the two notification kinds for action-log entries, whose strings are "push" and "update".
 */
package com.draratro.songpal.app.j2objc.actionlog.param;

public enum AlNotificationType {
    PUSH("push"),
    UPDATE("update");

    private final String wireValue;

    AlNotificationType(final String wireValue) {
        this.wireValue = wireValue;
    }

    public String getWireValue() {
        return wireValue;
    }
}
