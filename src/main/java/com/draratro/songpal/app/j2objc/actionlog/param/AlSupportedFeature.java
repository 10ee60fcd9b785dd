/*
 * Holds one constant, ALEXA_FOLLOWER, whose getLogName returns the literal alexaFollower set by
 * the constructor.
 */
package com.draratro.songpal.app.j2objc.actionlog.param;

public enum AlSupportedFeature {
    ALEXA_FOLLOWER("alexaFollower");

    private final String logName;

    AlSupportedFeature(String logName) {
        this.logName = logName;
    }

    public String getLogName() {
        return logName;
    }
}
