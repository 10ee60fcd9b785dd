/*
 * Event pairing a device model with a zone model; subscribers read the device model through a
 * getter, while the zone model is only stored.
 */
package com.draratro.songpal.app.eventbus.event;

import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.zone.ZoneModel;

public class ZoneDeviceUpdatedEvent {

    public ZoneDeviceUpdatedEvent(final DeviceModel deviceModel, final ZoneModel zoneModel) {
        this.deviceModel = deviceModel;
        this.zoneModel = zoneModel;
    }

    public DeviceModel getDeviceModel() {
        return deviceModel;
    }

    private final DeviceModel deviceModel;
    private final ZoneModel zoneModel;
}
