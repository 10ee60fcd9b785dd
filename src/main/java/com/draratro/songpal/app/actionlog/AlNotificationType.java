/*
 * Names the two notification kinds, push and update, with their log strings, returned by the
 * public getLogName.
 */
package com.draratro.songpal.app.actionlog;

/**
 * Implementation of 'Notification Type'.
 */
public enum AlNotificationType {
    PUSH("push"),
    UPDATE("update");

    private final String logName;

    AlNotificationType(String logName) {
        this.logName = logName;
    }

    public String getLogName() {
        return logName;
    }
}
