/*
 * Immutable event about a playlist name on a device. Three public constructors each funnel into
 * one private constructor and stamp a kind number recording which form built the event. Ids that a
 * form does not take are set to -1.
 */
package com.draratro.songpal.app.eventbus.event;

import com.draratro.songpal.app.view.functions.localplayer.LPUtils;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;

public class LPPlaylistNameEvent {
    private final DeviceId deviceId;
    private final String name;

    private final long artistId;
    private final long albumId;
    private final long trackId;
    private final long playlistId;
    private final LPUtils.ViewType viewType;
    /**
     * Always 0, 1 or 2, because only the three public constructors reach the private one.
     */
    private final int kind;

    /**
     * Name only: every id is -1, the view type is PLAYLIST and the kind is 0.
     */
    public LPPlaylistNameEvent(DeviceId deviceId, String name) {
        this(deviceId, -1, -1, -1, -1, name, LPUtils.ViewType.PLAYLIST, 0);
    }

    /**
     * Takes artist, album and track ids plus a view type, and sets playlistId to -1 and kind to 1.
     * For example, (d, 3, 5, 9, "Mix", v) stores trackId 9 and playlistId -1.
     */
    public LPPlaylistNameEvent(DeviceId deviceId, long artistId, long albumId, long trackId, String name, LPUtils.ViewType viewType) {
        this(deviceId, artistId, albumId, trackId, -1, name, viewType, 1);
    }

    /**
     * Names an existing playlist by id. The other ids are -1, the view type is PLAYLIST and the
     * kind is 2; its (DeviceId, long, String) signature does not clash with the name-only form.
     */
    public LPPlaylistNameEvent(DeviceId deviceId, long playlistId, String name) {
        this(deviceId, -1, -1, -1, playlistId, name, LPUtils.ViewType.PLAYLIST, 2);
    }

    private LPPlaylistNameEvent(DeviceId deviceId, long artistId, long albumId, long trackId, long playlistId, String name, LPUtils.ViewType viewType, int kind) {
        this.deviceId = deviceId;
        this.artistId = artistId;
        this.albumId = albumId;
        this.trackId = trackId;
        this.playlistId = playlistId;
        this.name = name;
        this.viewType = viewType;
        this.kind = kind;
    }

    public DeviceId getDeviceId() {
        return deviceId;
    }

    public long getAlbumId() {
        return albumId;
    }

    public LPUtils.ViewType getViewType() {
        return viewType;
    }

    public long getArtistId() {
        return artistId;
    }

    public long getPlaylistId() {
        return playlistId;
    }

    public String getName() {
        return name;
    }

    public long getTrackId() {
        return trackId;
    }

    public int getKind() {
        return kind;
    }
}
