/*
 * Names the kind of list a playlist event refers to; unlike the other log strings in this package,
 * these start with a capital letter.
 */
package com.draratro.songpal.app.actionlog;

/**
 * Implementation of 'Playlist Type'.
 */
public enum AlPlaylistType {
    PLAYLIST("Playlist"),
    PLAYQUEUE("Playqueue"),
    FAVORITELIST("Favoritelist");

    private final String logName;

    AlPlaylistType(String logName) {
        this.logName = logName;
    }

    public String getLogName() {
        return logName;
    }
}
