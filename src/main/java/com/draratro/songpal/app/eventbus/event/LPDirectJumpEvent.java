/*
 * Immutable event holding a device id, an artist id, an album id and a JumpType, which is ARTIST
 * or ALBUM. The constructor takes artistId before albumId, and both ids are stored whatever the
 * type.
 */
package com.draratro.songpal.app.eventbus.event;

import com.draratro.songpal.foundation.j2objc.device.DeviceId;

public class LPDirectJumpEvent {


    private final long albumId;
    private final long artistId;
    private final DeviceId deviceId;
    private final JumpType jumpType;

    public LPDirectJumpEvent(DeviceId deviceId, long artistId, long albumId, JumpType jumpType) {
        this.deviceId = deviceId;
        this.artistId = artistId;
        this.albumId = albumId;
        this.jumpType = jumpType;
    }

    public long getAlbumId() {
        return albumId;
    }

    public long getArtistId() {
        return artistId;
    }

    public DeviceId getDeviceId() {
        return deviceId;
    }

    public JumpType getJumpType() {
        return jumpType;
    }

    public enum JumpType {
        ARTIST,
        ALBUM,
    }
}
