/*
 * Loads a device's CIS-IP zones into the app model. loadZones asks the server for the zone list.
 * populateZones then adds one zone per entry and gives each a dashboard loader, a fixed volume
 * range and a running notification listener. requestStatuses then queries each zone's amp and
 * volume status and finally the tuner status. CIS-IP is added to the device's protocols only after
 * both steps finish, and any IO, timeout or interrupt failure is logged and rethrown as an
 * IOException.
 */
package com.draratro.songpal.app.protocol.cisip;

import com.draratro.songpal.app.controller.funcselection.ZoneDashboardPanelLoader;
import com.draratro.songpal.app.model.volume.AudioVolume;
import com.draratro.songpal.app.model.zone.ZoneModel;
import com.draratro.songpal.app.protocol.upnp.UpnpInitializer;
import com.draratro.songpal.cisip.CisIpClient;
import com.draratro.songpal.cisip.command.CisCommand;
import com.draratro.songpal.cisip.command.amp.StatusData;
import com.draratro.songpal.cisip.command.amp.StatusRequest;
import com.draratro.songpal.cisip.command.amp.VolumeStatusData;
import com.draratro.songpal.cisip.command.amp.VolumeStatusRequest;
import com.draratro.songpal.cisip.command.amp.ZoneListData;
import com.draratro.songpal.cisip.command.amp.ZoneListDataReq;
import com.draratro.songpal.cisip.command.tuner.StatusReq;
import com.draratro.songpal.foundation.Protocol;
import com.draratro.songpal.util.SpLog;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

public class CisipInitializer {
    private static final String logTag = CisipInitializer.class.getSimpleName();

    public static void loadZones(CisIpClient client, ZoneModel zoneModel) throws IOException {
        ZoneListDataReq req = new ZoneListDataReq();
        try {
            CisCommand cisCommand = client.sendCommand(req);
            // A reply of any other command type stops loading before any zone is added.
            if (!(cisCommand instanceof ZoneListData)) {
                throw new IOException("Unexpected response message from CIS-IP server");
            }
            populateZones(client, zoneModel, (ZoneListData) cisCommand);
            requestStatuses(client, zoneModel);
            zoneModel.getDevice().addProtocol(Protocol.CIS_IP);
        } catch (IOException | TimeoutException | InterruptedException e) {
            SpLog.debug(logTag, "Failed to load CISIP zone list", e);
            throw new IOException(e);
        }
    }

    private static void populateZones(CisIpClient client, ZoneModel zoneModel, ZoneListData zoneListData) {
        ZoneListData.ZoneList zoneList = zoneListData.getZoneList();
        SpLog.debug(logTag, "Zone list loaded");
        // The list position becomes the zone index, so the first entry gets index 0, which Zone
        // treats as the first zone.
        for (int i = 0; i < zoneList.zones.size(); ++i) {
            zoneModel.addZone(new Zone(zoneList.zones.get(i), i));
        }
        zoneModel.addProtocol(Protocol.CIS_IP);
        for (com.draratro.songpal.app.model.zone.Zone zone : zoneModel.getZones()) {
            zone.getDeviceModel().addProtocol(Protocol.CIS_IP);
            zone.getDeviceModel().getDashboardModel().setPanelLoader(new ZoneDashboardPanelLoader(zoneModel, zone));
            // Every zone gets the same volume scale of 0 to 74 in steps of 1, changed relatively,
            // with mute set directly.
            AudioVolume volume = new AudioVolume.Builder()
                    .setRange(0, 74, 1)
                    .setVolumeCtlType(AudioVolume.VolumeCtlType.RELATIVE)
                    .setMuteCtlType(AudioVolume.MuteCtlType.DIRECTLY)
                    .build();
            zone.getDeviceModel().getVolumeModel().setAudioVolume(volume, Protocol.CIS_IP);
            // Each listener is tied to its zone's index, is stored on that zone's listener holder,
            // and receives status pushes once start registers it with the client.
            CisipNotificationListener cnl = new CisipNotificationListener(client, zoneModel, zone.getCisipZone().getIndex());
            zone.getDeviceModel().getListenerHolder().setCisipNotificationListener(cnl);
            cnl.start();
        }
        // This runs only after every zone is set up, and UPnP setup then starts on the main zone's
        // device.
        zoneModel.refresh();
        UpnpInitializer.initialize(zoneModel.getMainZone().getDevice(), zoneModel, true);
    }

    /**
     * Requests go out one at a time for each zone. A wrong amp status reply fails the whole load,
     * while a wrong volume or tuner reply is only logged.
     */
    private static void requestStatuses(CisIpClient client, ZoneModel zoneModel) throws IOException, InterruptedException, TimeoutException {
        for (com.draratro.songpal.app.model.zone.Zone zone : zoneModel.getZones()) {
            int zoneIndex = zone.getCisipZone().getIndex();

            StatusRequest sr = new StatusRequest();
            sr.setZone(zoneIndex);
            CisCommand cisCommand = client.sendCommand(sr);
            if (!(cisCommand instanceof StatusData)) {
                throw new IOException("Unexpected response message from CIS-IP server");
            }

            VolumeStatusRequest volumeStatusRequest = new VolumeStatusRequest();
            volumeStatusRequest.setZone(zoneIndex);
            volumeStatusRequest.setVolumeAttribute(3);
            cisCommand = client.sendCommand(volumeStatusRequest);
            if (!(cisCommand instanceof VolumeStatusData)) {
                SpLog.warn(logTag, "Unexpected response message from CIS-IP server for VolumeStatusRequest: " + cisCommand);
            }
        }
        // The tuner status is requested once, with no zone set, after all zones have been queried.
        CisCommand cisCommand = client.sendCommand(new StatusReq());
        if (!(cisCommand instanceof com.draratro.songpal.cisip.command.tuner.StatusData)) {
            SpLog.warn(logTag, "Unexpected response message from CIS-IP server for Tuner StatusReq: " + cisCommand);
        }
    }
}
