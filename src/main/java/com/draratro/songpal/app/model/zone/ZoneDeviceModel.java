/*
 * A device model for a single zone that shares the parent's Device. Its power manager reports the
 * power of that one zone, not of the whole device.
 */
package com.draratro.songpal.app.model.zone;

import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.device.PowerManager;
import com.draratro.songpal.foundation.Device;

class ZoneDeviceModel extends DeviceModel {
    private final ZonePowerManager zonePowerManager;

    ZoneDeviceModel(Device device, Zone zone) {
        super(device);
        zonePowerManager = new ZonePowerManager(this, zone);
    }

    @Override
    public PowerManager getPowerManager() {
        return zonePowerManager;
    }
}
