/*
 * Event reporting a track change, carrying the device id, the function source and the zone; all
 * three are final and returned exactly as given.
 */
package com.draratro.songpal.app.eventbus.event;

import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.model.zone.Zone;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;

public class TrackChangeEvent {
    public TrackChangeEvent(DeviceId deviceId, FunctionSource source, Zone zone) {
        this.deviceId = deviceId;
        this.source = source;
        // No argument is checked, so a null source or zone reaches subscribers unchanged.
        this.zone = zone;
    }

    public DeviceId getDeviceId() {
        return deviceId;
    }

    public FunctionSource getFunctionSource() {
        return source;
    }

    public Zone getZone() {
        return zone;
    }

    private final DeviceId deviceId;
    private final FunctionSource source;
    private final Zone zone;
}
