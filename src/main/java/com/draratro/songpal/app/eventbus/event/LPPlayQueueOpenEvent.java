/*
 * Immutable event that carries only a device id, set once in the constructor.
 */
package com.draratro.songpal.app.eventbus.event;

import com.draratro.songpal.foundation.j2objc.device.DeviceId;

public class LPPlayQueueOpenEvent {
    private final DeviceId deviceId;

    public LPPlayQueueOpenEvent(DeviceId deviceId) {
        this.deviceId = deviceId;
    }

    public DeviceId getDeviceId() {
        return deviceId;
    }

}
