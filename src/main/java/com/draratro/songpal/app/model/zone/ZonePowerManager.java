/*
 * Reports a single zone's power state, reading it from whichever protocol object the zone holds.
 */
package com.draratro.songpal.app.model.zone;

import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.device.DevicePowerState;
import com.draratro.songpal.app.model.device.PowerManager;

public class ZonePowerManager extends PowerManager {

    private final Zone zone;

    ZonePowerManager(DeviceModel deviceModel, Zone zone) {
        super(deviceModel);
        this.zone = zone;
    }

    @Override
    public DevicePowerState getPowerState() {
        if (zone.getScalarZone() != null) {
            // Scalar zones give a power status that PowerManager.toPowerState converts, while
            // tandem zones give a DevicePowerState directly; a zone with neither is reported OFF.
            return PowerManager.toPowerState(zone.getScalarZone().getPowerStatus());
        } else if (zone.getTdmZone() != null) {
            return zone.getTdmZone().getPowerState();
        }
        return DevicePowerState.OFF;
    }
}
