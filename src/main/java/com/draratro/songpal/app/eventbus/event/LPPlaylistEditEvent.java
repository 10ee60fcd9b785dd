/*
 * Immutable event naming a playlist by id and name on a device, together with its list type. The
 * constructor takes playlistId before playlistName, the reverse of the field declarations, so keep
 * that order when calling it.
 */
package com.draratro.songpal.app.eventbus.event;

import com.draratro.songpal.app.view.functions.localplayer.LPUtils;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;

public class LPPlaylistEditEvent {
    private final DeviceId deviceId;
    private final String playlistName;
    private final long playlistId;
    private final LPUtils.ListType listType;

    public LPPlaylistEditEvent(DeviceId deviceId, long playlistId, String playlistName, LPUtils.ListType listType) {
        this.deviceId = deviceId;
        this.playlistId = playlistId;
        this.playlistName = playlistName;
        this.listType = listType;
    }

    public DeviceId getDeviceId() {
        return deviceId;
    }

    public String getPlaylistName() {
        return playlistName;
    }

    public long getPlaylistId() {
        return playlistId;
    }

    public LPUtils.ListType getListType() {
        return listType;
    }
}
