/*
 * Immutable event pairing an old device id with a new one. The constructor takes them in that
 * order and stores both exactly as passed.
 */
package com.draratro.songpal.app.eventbus.event;

import com.draratro.songpal.foundation.j2objc.device.DeviceId;

public class DeviceIdInvalidatedEvent {

    private final DeviceId oldDeviceId;
    private final DeviceId newDeviceId;

    public DeviceIdInvalidatedEvent(DeviceId oldDeviceId, DeviceId newDeviceId) {
        this.oldDeviceId = oldDeviceId;
        this.newDeviceId = newDeviceId;
    }

    public DeviceId getOldDeviceId() {
        return oldDeviceId;
    }

    public DeviceId getNewDeviceId() {
        return newDeviceId;
    }
}
