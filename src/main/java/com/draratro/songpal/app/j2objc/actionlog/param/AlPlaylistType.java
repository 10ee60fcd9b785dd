/*
 * Names the list a log entry concerns; unlike the other enums here its strings start with a
 * capital letter, such as "Playlist" and "Favoritelist".
 */
package com.draratro.songpal.app.j2objc.actionlog.param;

public enum AlPlaylistType {
    PLAYLIST("Playlist"),
    PLAYQUEUE("Playqueue"),
    FAVORITELIST("Favoritelist");

    private final String wireValue;

    AlPlaylistType(final String wireValue) {
        this.wireValue = wireValue;
    }

    public String getWireValue() {
        return wireValue;
    }

}
