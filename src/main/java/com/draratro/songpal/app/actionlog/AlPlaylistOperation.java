/*
 * Lists the playlist edits that can be logged, from reordering, adding and deleting tracks to
 * renaming, creating and deleting the list. Each one is logged under a camelCase string.
 */
package com.draratro.songpal.app.actionlog;

/**
 * Implementation of 'Playlist Operation'.
 */
public enum AlPlaylistOperation {
    TRACK_ORDER_CHANGED("trackOrderChanged"),
    TRACKS_ADDED("tracksAdded"),
    TRACKS_ADDED_TO_END("tracksAddedToEnd"),
    TRACKS_ADDED_TO_NEXT("tracksAddedToNext"),
    TRACKS_DELETED("tracksDeleted"),
    NAME_EDITED("nameEdited"),
    CREATED("created"),
    DELETED("deleted");


    private final String logName;

    AlPlaylistOperation(String logName) {
        this.logName = logName;
    }

    /**
     * Get log description.
     */
    String getLogName() {
        return logName;
    }
}
