/*
 * Event handing subscribers references to two services at once, a foundation service and a
 * playback service, stored as given and returned through getters. The constructor does not check
 * its arguments, so either getter returns null if the sender passed null.
 */
package com.draratro.songpal.app.eventbus.event;

import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.localplayer.playbackservice.PlaybackService;

public class SongPalServicesConnectionEvent {

    public SongPalServicesConnectionEvent(FoundationService foundationService, PlaybackService playbackService) {
        this.foundationService = foundationService;
        this.playbackService = playbackService;
    }

    public FoundationService getFoundationService() {
        return foundationService;
    }

    public PlaybackService getPlaybackService() {
        return playbackService;
    }

    private final FoundationService foundationService;
    private final PlaybackService playbackService;
}
