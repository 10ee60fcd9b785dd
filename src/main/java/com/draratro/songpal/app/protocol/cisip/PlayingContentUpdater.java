/*
 * Announces a new playing source for one zone. It posts an active-source event carrying the
 * source, the device id and the zone, and then stores the source on the zone's CIS-IP player
 * model.
 */
package com.draratro.songpal.app.protocol.cisip;

import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.ActiveFunctionSourceEvent;
import com.draratro.songpal.app.model.device.DeviceModel;

public class PlayingContentUpdater {
    private final com.draratro.songpal.app.model.zone.Zone zone;

    public PlayingContentUpdater(com.draratro.songpal.app.model.zone.Zone zone) {
        this.zone = zone;
    }

    public void updateSource(CisIpSourceInfo newFS) {
        DeviceModel deviceModel = zone.getDeviceModel();
        ActiveFunctionSourceEvent actEvent = new ActiveFunctionSourceEvent(newFS, deviceModel.getDevice().getId(), zone);
        BusProvider.getBus().post(actEvent);
        deviceModel.getPlayers().getCisipPlayerModel().setFunctionSource(newFS);
    }
}
