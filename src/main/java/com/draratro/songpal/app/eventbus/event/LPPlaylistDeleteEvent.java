package com.draratro.songpal.app.eventbus.event;

/**
 * Asks for the delete confirmation of a playlist, identified by id and name.
 */
public class LPPlaylistDeleteEvent {
    private final long playlistId;
    private final String playlistName;
    private final boolean closeView;

    /**
     * closeView tells the confirmation to close the playlist screen once the playlist is deleted.
     */
    public LPPlaylistDeleteEvent(long playlistId, String playlistName, boolean closeView) {
        this.playlistId = playlistId;
        this.playlistName = playlistName;
        this.closeView = closeView;
    }

    public long getPlaylistId() {
        return playlistId;
    }

    public String getPlaylistName() {
        return playlistName;
    }

    public boolean isCloseView() {
        return closeView;
    }
}
