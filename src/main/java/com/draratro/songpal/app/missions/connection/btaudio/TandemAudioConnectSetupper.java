/*
 * Switches a Tandem device to the given function id and URI through ChangeFunction. It targets the
 * zone's Tandem zone id, or zone 0 when there is no zone or Tandem zone.
 */
package com.draratro.songpal.app.missions.connection.btaudio;

import com.draratro.songpal.app.missions.tandem.ChangeFunction;
import com.draratro.songpal.app.model.zone.Zone;
import com.draratro.songpal.tandemfamily.tandem.Tandem;

public class TandemAudioConnectSetupper implements AudioConnectSetupper{
    private final Tandem tandem;
    private final Zone zone;
    TandemAudioConnectSetupper(Tandem tandem, Zone zone){
        this.tandem = tandem;
        this.zone = zone;
    }

    @Override
    public void setup(String uri, int id) {
        byte zoneIndex = 0;
        if (zone != null && zone.getTdmZone() != null) {
            zoneIndex = zone.getTdmZone().getZoneId();
        }
        // The second and third arguments are always zero here.
        ChangeFunction.create(tandem).changeFunction(id, (byte) 0, 0, uri, zoneIndex);
    }
}
