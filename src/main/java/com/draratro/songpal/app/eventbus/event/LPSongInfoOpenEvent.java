/*
 * Immutable event carrying one song id as a long, set at construction.
 */
package com.draratro.songpal.app.eventbus.event;

public class LPSongInfoOpenEvent {
    private final long songId;

    public LPSongInfoOpenEvent(long songId) {
        this.songId = songId;
    }

    public long getSongId() {
        return songId;
    }


}
