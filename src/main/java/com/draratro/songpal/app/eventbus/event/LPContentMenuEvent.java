/*
 * Immutable description of a local-player item whose menu is opened: device, media ids, display
 * strings, duration, view type, and flags for playable, editable and removable. The constructor is
 * private, so every instance comes from a static factory. Each factory decides which of the
 * fifteen slots it fills and sets the rest to defaults: unfilled id slots and duration are -1,
 * trackId and index are 0, and title is the empty string.
 */
package com.draratro.songpal.app.eventbus.event;

import com.draratro.songpal.app.view.functions.localplayer.LPUtils.ViewType;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;

public class LPContentMenuEvent {
    private final DeviceId deviceId;
    private final String name;
    private final long albumId;
    private final long artistId;
    private final long genreId;
    private final long playlistId;
    private final String title;
    private final long duration;
    private final ViewType viewType;
    private final String subtitle;

    private final boolean isPlayable;
    private final boolean isRemovable;
    private final boolean isEditable;

    private long index;
    private long trackId;



    /**
     * Arguments arrive as albumId, artistId, genreId, name, subtitle, playlistId, title, duration,
     * trackId, index, then the view type and the flags for playable, editable and removable.
     * Adjacent long and String slots mean the compiler cannot catch a swapped pair, so check each
     * factory against this order before editing.
     */
    private LPContentMenuEvent(DeviceId deviceId, long albumId, long artistId, long genreId, String name, String subtitle,
                               long playlistId, String title, long duration, long trackId, long index, ViewType viewType, boolean isPlayable, boolean isEditable, boolean isRemovable) {
        this.deviceId = deviceId;
        this.albumId = albumId;
        this.artistId = artistId;
        this.genreId = genreId;
        this.playlistId = playlistId;
        this.title = title;
        this.duration = duration;
        this.trackId = trackId;
        this.index = index;
        this.name = name;
        this.subtitle = subtitle;
        this.viewType = viewType;
        this.isPlayable = isPlayable;
        this.isEditable = isEditable;
        this.isRemovable = isRemovable;
    }

    /**
     * The factory's title goes into name, not the title field. For example, createTrackMenu(d, 7,
     * "Song", "Artist", 42, v) gives name "Song", title "", artistId 7, trackId 42, albumId -1 and
     * index 0.
     */
    public static LPContentMenuEvent createTrackMenu(DeviceId deviceId, long artistId, String title, String subtitle, long trackId, ViewType viewType) {
        return new LPContentMenuEvent(deviceId, -1, artistId, -1, title, subtitle, -1, "", -1, trackId, 0, viewType, true, false, false);
    }

    /**
     * Playable, and never editable or removable.
     */
    public static LPContentMenuEvent createAlbumMenu(DeviceId deviceId, long artistId, long albumId, String title, String subtitle, ViewType viewType) {
        return new LPContentMenuEvent(deviceId, -1, artistId, albumId, title, subtitle, -1, "", -1, albumId, artistId, viewType, true, false, false);
    }

    /**
     * View type is fixed to FAVORITE and every id is -1. The caller decides whether the item is
     * playable.
     */
    public static LPContentMenuEvent createFavoriteMenu(DeviceId deviceId, String name, String subtitle, boolean isPlayable) {
        return new LPContentMenuEvent(deviceId, -1, -1, -1, name, subtitle, -1, "", -1, 0, 0, ViewType.FAVORITE, isPlayable, false, false);
    }

    /**
     * The only factory that stores a real duration and the only one fixed as not playable.
     * Subtitle is empty and the view type is PLAYQUEUE.
     */
    public static LPContentMenuEvent createPlayQueueMenu(DeviceId deviceId, String name, long duration) {
        return new LPContentMenuEvent(deviceId, -1, -1, -1, name, "", -1, "", duration, 0, 0, ViewType.PLAYQUEUE, false, false, false);
    }

    /**
     * One of two factories whose removable flag the caller sets. It is the only one whose title
     * slot is not fixed to the empty string.
     */
    public static LPContentMenuEvent createPlaylistItemMenu(DeviceId deviceId, long albumId, long artistId, String name, String title, long playlistId, String subtitle, long index, long trackId, ViewType viewType, boolean isRemovable) {
        return new LPContentMenuEvent(deviceId, albumId, artistId, -1, name, title, playlistId, subtitle, -1, index, trackId, viewType, true, false, isRemovable);
    }

    /**
     * Plain playable menu carrying names and a view type. Every id keeps its default.
     */
    public static LPContentMenuEvent createMenu(DeviceId deviceId, String name, String subtitle, ViewType viewType) {
        return new LPContentMenuEvent(deviceId, -1, -1, -1, name, subtitle, -1, "", -1, 0, 0, viewType, true, false, false);
    }

    /**
     * The other factory with a caller-chosen removable flag. It is always playable and never
     * editable.
     */
    public static LPContentMenuEvent createSongMenu(DeviceId deviceId, long artistId, long albumId, String name, String subtitle, long trackId, long playlistId, ViewType viewType, boolean isRemovable) {
        return new LPContentMenuEvent(deviceId, artistId, albumId, -1, name, subtitle, -1, "", -1, trackId, playlistId, viewType, true, false, isRemovable);
    }

    /**
     * The name fills both name and subtitle, so both getters return the same string. The caller
     * chooses whether the item is playable.
     */
    public static LPContentMenuEvent createSingleNameMenu(DeviceId deviceId, long albumId, String name, ViewType viewType, boolean isPlayable) {
        return new LPContentMenuEvent(deviceId, -1, albumId, -1, name, name, -1, "", -1, 0, 0, viewType, isPlayable, false, false);
    }

    /**
     * Identical to createSingleNameMenu, except that it is the only factory that sets isEditable
     * to true.
     */
    public static LPContentMenuEvent createEditableSingleNameMenu(DeviceId deviceId, long albumId, String name, ViewType viewType, boolean isPlayable) {
        return new LPContentMenuEvent(deviceId, -1, albumId, -1, name, name, -1, "", -1, 0, 0, viewType, isPlayable, true, false);
    }

    public long getIndex() {
        return index;
    }

    public long getTrackId() {
        return trackId;
    }

    public boolean isEditable() {
        return isEditable;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public DeviceId getDeviceId() {
        return deviceId;
    }

    public boolean isPlayable() {
        return isPlayable;
    }

    public boolean isRemovable() {
        return isRemovable;
    }

    public long getArtistId() {
        return artistId;
    }

    public String getName() {
        return name;
    }

    public long getAlbumId() {
        return albumId;
    }

    public long getPlaylistId() {
        return playlistId;
    }

    public String getTitle() {
        return title;
    }

    public long getDuration() {
        return duration;
    }

    public long getGenreId() {
        return genreId;
    }

    public ViewType getViewType() {
        return viewType;

    }

}
