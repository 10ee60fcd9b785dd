/*
 * Switches power over the scalar web API, either for the whole device or for one zone. With no
 * zone set, setPower sends a system power status of ACTIVE or OFF through the system client. With
 * a zone set, it marks the zone's terminal, identified by its URI, active or standby through the
 * avcontent client. Both calls are asynchronous, and their outcome is only logged, so callers
 * never learn whether the switch succeeded.
 */
package com.draratro.songpal.app.controller.power;

import com.draratro.mexi.orb.client.avcontent.AvcontentClient;
import com.draratro.mexi.orb.client.system.SystemClient;
import com.draratro.mexi.webapi.EmptyCallback;
import com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.TerminalActiveStatus;
import com.draratro.scalar.webapi.service.system.v1_1.common.struct.PowerStatus;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.zone.Zone;
import com.draratro.songpal.app.model.zone.Zoneable;
import com.draratro.songpal.util.SpLog;

class ScalarPowerSwitch implements IPowerSwitch, Zoneable {

    private static final String TAG = "ScalarPowerSwitch";

    private final SystemClient systemClient;
    private final AvcontentClient avContentClient;

    private Zone zone;
    private com.draratro.songpal.app.protocol.scalar.data.Zone protocolZone;

    ScalarPowerSwitch(DeviceModel deviceModel){
        this.systemClient = deviceModel.getDevice().getScalar().getSystemClient();
        this.avContentClient = deviceModel.getDevice().getScalar().getAvContentClient();
    }

    @Override
    public void setPower(boolean enabled) {

        // No zone means device-wide power: switching off here uses OFF and the primary wire name,
        // while the zone branch below uses STANDBY and the alternate wire name.
        if(zone == null) {
            PowerStatus status = new PowerStatus();
            status.status = (enabled ? com.draratro.songpal.app.protocol.scalar.data.PowerStatus.ACTIVE
                    : com.draratro.songpal.app.protocol.scalar.data.PowerStatus.OFF).getWireName();
            systemClient.setPowerStatus(status, new EmptyCallback() {
                @Override
                public void onSuccess() {
                    SpLog.debug(TAG, "Switching power status success");
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    SpLog.warn(TAG, "Switching power status failed: " + errorCode);
                }
            });
        } else {
            TerminalActiveStatus status = new TerminalActiveStatus();
            // The zone's scalar zone and its URI must be non-null here, or this line throws before
            // any request is sent.
            status.uri = zone.getScalarZone().getUri().toString();
            status.active = (enabled ? com.draratro.songpal.app.protocol.scalar.data.PowerStatus.ACTIVE
                    : com.draratro.songpal.app.protocol.scalar.data.PowerStatus.STANDBY).getAltWireName();
            avContentClient.setActiveTerminal(status, new EmptyCallback() {
                @Override
                public void onSuccess() {
                    SpLog.debug(TAG, "Switching zone power status success");
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    SpLog.warn(TAG, "Switching zone power status failed: " + errorCode);
                }
            });
        }
    }

    /**
     * The zone must be non-null, since its scalar zone is read at once. As a result there is no
     * way to return to device-wide mode after a zone has been set.
     */
    @Override
    public void setCurrentZone(Zone zone) {
        this.zone = zone;
        this.protocolZone = zone.getScalarZone();
    }

    @Override
    public Zone getCurrentZone() {
        return zone;
    }

}
