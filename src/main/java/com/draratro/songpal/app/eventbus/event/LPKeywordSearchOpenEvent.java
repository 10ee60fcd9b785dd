/*
 * Immutable event that carries only a device id, fixed once at construction.
 */
package com.draratro.songpal.app.eventbus.event;

import com.draratro.songpal.foundation.j2objc.device.DeviceId;

public class LPKeywordSearchOpenEvent {
    private final DeviceId deviceId;

    public LPKeywordSearchOpenEvent(DeviceId deviceId) {
        this.deviceId = deviceId;
    }

    public DeviceId getDeviceId() {
        return deviceId;
    }


}
