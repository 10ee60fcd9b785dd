/*
 * Immutable event holding only a device id, fixed when it is constructed.
 */
package com.draratro.songpal.app.eventbus.event;

import com.draratro.songpal.foundation.j2objc.device.DeviceId;

public class LostControlEvent {
    private final DeviceId deviceId;

    public LostControlEvent(DeviceId deviceId) {
        this.deviceId = deviceId;
    }

    public DeviceId getDeviceId() {
        return deviceId;
    }
}
