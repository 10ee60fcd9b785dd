/*
 * Switches power over a tandem connection by building protocol payloads and sending them on a
 * worker thread. With no zone set, only switching off does anything: it sends an AppInfo with
 * level 0, status OFF and source OFF, and a request to switch on is ignored. With a zone set, it
 * sends a zone power request with an on/off detail, but only if the zone has a tandem zone; a zone
 * without one is ignored.
 */
package com.draratro.songpal.app.controller.power;

import com.draratro.songpal.app.model.zone.Zone;
import com.draratro.songpal.app.model.zone.Zoneable;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.command.AppInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.SetupSystemInfoSetReq;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceId;
import com.draratro.songpal.tandemfamily.message.tandem.param.SystemInfoDataType;
import com.draratro.songpal.tandemfamily.message.tandem.param.setupsystem.SystemInfoDetail;
import com.draratro.songpal.tandemfamily.message.tandem.param.setupsystem.SystemInfoDetailType;
import com.draratro.songpal.tandemfamily.message.tandem.param.setupsystem.SystemSetupDataType;
import com.draratro.songpal.tandemfamily.tandem.Tandem;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;

import java.io.IOException;

class TandemPowerSwitch implements IPowerSwitch, Zoneable {

    private static final String TAG = "TandemPowerSwitch";

    private final Tandem tandem;

    private Zone zone = null;

    TandemPowerSwitch(final Tandem tandem) {
        this.tandem = tandem;
    }

    /**
     * tandem.sendPayload declares IOException and InterruptedException, so it runs in a
     * ThreadProvider task instead of on the caller's thread. Failures are only logged, and the
     * caller is never told.
     */
    private void sendPayload(final Payload payload) {
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    tandem.sendPayload(payload);
                } catch (IOException | InterruptedException e) {
                    SpLog.logException(TAG, e);
                }
            }
        });
    }

    @Override
    public void setPower(boolean enabled) {

        if(zone == null) {
            if (!enabled) {
                AppInfo cmd = new AppInfo();
                cmd.setLevel(0);
                cmd.setOnOffStatus(AppInfo.AppOnOffStatus.OFF);
                cmd.setSourceId(SourceId.OFF);
                sendPayload(cmd);
            }
        } else {
            if (zone.getTdmZone() != null) {
                // The zone id is a signed byte that is widened to int in the sum below: id 2 gives
                // category 65522, and id -1 gives 65519.
                byte index = zone.getTdmZone().getZoneId();
                SetupSystemInfoSetReq cmd = new SetupSystemInfoSetReq(SystemInfoDataType.ZONE_POWER);
                cmd.setCategoryId(index + 65520);
                cmd.setDataType(SystemSetupDataType.ON_OFF_SELECT);
                cmd.addDetail(
                        new SystemInfoDetail(SystemInfoDetailType.ON_OFF, (enabled ? 1 : 0))
                );
                sendPayload(cmd);
            }
        }
    }

    @Override
    public void setCurrentZone(Zone zone) {
        this.zone = zone;
    }

    @Override
    public Zone getCurrentZone() {
        return zone;
    }

}
