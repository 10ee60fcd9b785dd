/*
 * Immutable event carrying only a device id, which is set once in the constructor.
 */
package com.draratro.songpal.app.eventbus.event;

import com.draratro.songpal.foundation.j2objc.device.DeviceId;

public class DeviceFunctionInactivatedEvent {
    private final DeviceId deviceId;

    public DeviceFunctionInactivatedEvent(DeviceId deviceId) {
        this.deviceId = deviceId;
    }

    public DeviceId getDeviceId() {
        return deviceId;
    }
}
