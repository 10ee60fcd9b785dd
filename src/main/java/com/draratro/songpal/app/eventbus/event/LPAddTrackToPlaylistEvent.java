/*
 * Immutable event for adding to a playlist. It carries a device id, a track id, name and index, an
 * optional track list and a list type.
 */
package com.draratro.songpal.app.eventbus.event;

import com.draratro.songpal.app.view.functions.localplayer.LPUtils;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;

import java.util.ArrayList;

public class LPAddTrackToPlaylistEvent {
    private final DeviceId deviceId;
    private final long trackId;
    private final String trackName;
    private final LPUtils.ListType listType;
    private final int trackIndex;
    /**
     * A raw ArrayList with no element type, so receivers must cast its elements themselves. It is
     * stored by reference, with no copy.
     */
    private final ArrayList trackList;


    /**
     * Short form for a single named track. It delegates with trackId 0 and a null trackList.
     */
    public LPAddTrackToPlaylistEvent(DeviceId deviceId, String trackName, int trackIndex, LPUtils.ListType listType) {
        this(deviceId, 0, trackName, trackIndex, null, listType);
    }


    /**
     * The parameter order is deviceId, trackId, trackName, trackIndex, trackList, listType. This
     * differs from the field order, so match it when calling.
     */
    public LPAddTrackToPlaylistEvent(DeviceId deviceId, long trackId, String trackName, int trackIndex, ArrayList trackList, LPUtils.ListType listType) {
        this.deviceId = deviceId;
        this.trackId = trackId;
        this.trackName = trackName;
        this.trackIndex = trackIndex;
        this.trackList = trackList;
        this.listType = listType;
    }

    public ArrayList getTrackList() {
        return trackList;
    }

    public DeviceId getDeviceId() {
        return deviceId;
    }

    public String getTrackName() {
        return trackName;
    }

    public LPUtils.ListType getListType() {
        return listType;
    }

    public long getTrackId() {
        return trackId;
    }

    public int getTrackIndex() {
        return trackIndex;
    }
}
