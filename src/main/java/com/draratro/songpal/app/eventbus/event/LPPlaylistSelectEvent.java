/*
 * Immutable value sent with the playlist-selection request. The constructor sets every field once
 * and the getters only read it back. The track, album and artist ids sit side by side with the
 * title, subtitle and view type, so a receiver gets everything for the request in one object.
 */
package com.draratro.songpal.app.eventbus.event;

import com.draratro.songpal.app.view.functions.localplayer.LPUtils;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;

/**
 * Asks for the playlist selection that adds a track, album or artist to a playlist.
 */
public class LPPlaylistSelectEvent {
    private final DeviceId deviceId;
    private final long trackId;
    private final long albumId;
    private final long artistId;
    private final String title;
    private final String subtitle;
    private final LPUtils.ViewType viewType;

    /**
     * Arguments are stored as given, with no null or range checks, so a null deviceId or viewType
     * reaches the receiver unchanged.
     */
    public LPPlaylistSelectEvent(DeviceId deviceId, long trackId, long albumId, long artistId, String title, String subtitle, LPUtils.ViewType viewType) {
        this.deviceId = deviceId;
        this.trackId = trackId;
        this.albumId = albumId;
        this.artistId = artistId;
        this.title = title;
        this.subtitle = subtitle;
        this.viewType = viewType;
    }

    public DeviceId getDeviceId() {
        return deviceId;
    }

    public long getTrackId() {
        return trackId;
    }

    public long getAlbumId() {
        return albumId;
    }

    public long getArtistId() {
        return artistId;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public LPUtils.ViewType getViewType() {
        return viewType;
    }
}
