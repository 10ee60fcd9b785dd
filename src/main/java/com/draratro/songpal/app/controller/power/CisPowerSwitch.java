/*
 * Turns a zone's power on or off by building a ZonePowerSet command from the current zone's CIS
 * zone value and sending it through CisIpClient on a background thread. setCurrentZone stores the
 * zone and getCurrentZone reads it back, so setPower needs a zone set first.
 */
package com.draratro.songpal.app.controller.power;

import com.draratro.songpal.app.model.zone.Zone;
import com.draratro.songpal.app.model.zone.Zoneable;
import com.draratro.songpal.cisip.CisIpClient;
import com.draratro.songpal.cisip.command.amp.ZonePowerSet;
import com.draratro.songpal.util.ThreadProvider;
import com.draratro.songpal.util.SpLog;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * Switches power for the zone set through setCurrentZone by sending a zone power command over the CIS-IP
 * client. Calls made before a zone with a CIS zone is set do nothing.
 */
class CisPowerSwitch implements IPowerSwitch, Zoneable {
    private static final String TAG = TandemPowerSwitch.class.getSimpleName();

    private final CisIpClient cisIpClient;

    private Zone zone = null;

    CisPowerSwitch(CisIpClient cisIpClient) {
        this.cisIpClient = cisIpClient;
    }

    @Override
    public void setCurrentZone(Zone zone) {
        this.zone = zone;
    }

    @Override
    public void setPower(boolean on) {
        // A missing zone and a zone without a CIS zone both stop here with only a log entry.
        if (zone == null || zone.getCisZone() == null) {
            SpLog.error(TAG, "Zone is null");
            return;
        }
        final ZonePowerSet zonePowerSet = new ZonePowerSet();
        zonePowerSet.setZone(zone.getCisZone().getValue());
        // The control value is 1 for on and 0 for off.
        zonePowerSet.setControl(on ? 1 : 0);
        // The command is built before dispatch, so a later zone change does not alter it. Send
        // failures are only logged, and the caller gets no result.
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    cisIpClient.sendCommand(zonePowerSet);
                } catch (IOException | InterruptedException | TimeoutException e) {
                    SpLog.logException(TAG, e);
                }
            }
        });
    }

    @Override
    public Zone getCurrentZone() {
        return zone;
    }
}
