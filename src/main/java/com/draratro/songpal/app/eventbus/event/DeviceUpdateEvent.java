/*
 * Immutable event wrapping one DeviceModel. Receivers get the very instance the poster passed in,
 * not a copy.
 */
package com.draratro.songpal.app.eventbus.event;

import com.draratro.songpal.app.model.device.DeviceModel;

public class DeviceUpdateEvent {

    private final DeviceModel deviceModel;

    public DeviceUpdateEvent(DeviceModel deviceModel) {
        this.deviceModel = deviceModel;
    }

    public DeviceModel getDeviceModel() {
        return deviceModel;
    }
}
