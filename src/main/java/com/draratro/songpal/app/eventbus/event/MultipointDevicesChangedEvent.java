/*
 * Immutable event that carries the identifier of the device it concerns, set once at construction
 * and read back through a single getter.
 */
package com.draratro.songpal.app.eventbus.event;

import com.draratro.songpal.foundation.j2objc.device.DeviceId;

public class MultipointDevicesChangedEvent {
    private final DeviceId deviceId;

    public MultipointDevicesChangedEvent(DeviceId deviceId){
       this.deviceId = deviceId;
    }

    public DeviceId getDeviceId() {
        return deviceId;
    }
}
