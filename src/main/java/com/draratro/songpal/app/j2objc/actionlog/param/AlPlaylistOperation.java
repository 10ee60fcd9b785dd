/*
 * Names the edit made to a playlist in log entries; TRACKS_ADDED, TRACKS_ADDED_TO_END and
 * TRACKS_ADDED_TO_NEXT are three distinct strings, so matching only "tracksAdded" misses the other
 * two.
 */
package com.draratro.songpal.app.j2objc.actionlog.param;

public enum AlPlaylistOperation {
    TRACK_ORDER_CHANGED("trackOrderChanged"),
    TRACKS_ADDED("tracksAdded"),
    TRACKS_ADDED_TO_END("tracksAddedToEnd"),
    TRACKS_ADDED_TO_NEXT("tracksAddedToNext"),
    TRACKS_DELETED("tracksDeleted"),
    NAME_EDITED("nameEdited"),
    CREATED("created"),
    DELETED("deleted");

    private final String wireValue;

    AlPlaylistOperation(final String wireValue) {
        this.wireValue = wireValue;
    }

    public String getWireValue() {
        return wireValue;
    }
}
