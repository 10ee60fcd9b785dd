/*
 * Names which player produced a logged event, the local player or Spotify, together with its log
 * string.
 */
package com.draratro.songpal.app.actionlog;

/**
 * Implementation of 'Player Type'.
 */
public enum AlPlayerType {
    LOCAL_PLAYER("localPlayer"),
    SPOTIFY("spotify");

    private final String logName;

    AlPlayerType(String logName) {
        this.logName = logName;
    }

    String getLogName() {
        return logName;
    }
}
