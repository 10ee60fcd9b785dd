/*
 * Controls the volume and mute of one amplifier zone over CIS-IP, and supports only stepwise
 * up/down and direct mute. Each control call builds a zone-addressed command from the current zone
 * index and passes it to sendCommand, which runs it on a background thread. refreshState asks the
 * device for its zone list on a background thread and publishes the selected zone's capabilities
 * to the shared VolumeModel, tagged as CIS-IP. setCurrentZone decides which zone later commands
 * and refreshes address. Absolute volume, relative dB changes, toggling mute and continuous
 * changes all throw UnsupportedOperationException.
 */
package com.draratro.songpal.app.controller.volume;

import com.draratro.songpal.app.model.volume.AudioVolume;
import com.draratro.songpal.app.model.volume.VolumeModel;
import com.draratro.songpal.app.model.zone.Zone;
import com.draratro.songpal.app.model.zone.Zoneable;
import com.draratro.songpal.cisip.CisIpClient;
import com.draratro.songpal.cisip.command.Ack;
import com.draratro.songpal.cisip.command.CisCommand;
import com.draratro.songpal.cisip.command.amp.ZoneListData;
import com.draratro.songpal.cisip.command.amp.ZoneListDataReq;
import com.draratro.songpal.cisip.command.amp.ZoneMuteSet;
import com.draratro.songpal.cisip.command.amp.ZoneVolumeMinus;
import com.draratro.songpal.cisip.command.amp.ZoneVolumePlus;
import com.draratro.songpal.foundation.Protocol;
import com.draratro.songpal.util.ThreadProvider;
import com.draratro.songpal.util.SpLog;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

class CisVolumeController implements VolumeControllable, Zoneable {

    private static final String logTag = CisVolumeController.class.getSimpleName();

    private final CisIpClient client;
    private final VolumeModel volumeModel;

    /**
     * Null until setCurrentZone is called; while it is null, every command targets zone index 0.
     */
    private Zone zone;

    CisVolumeController(CisIpClient client, VolumeModel volumeModel) {
        SpLog.info(logTag, "CIS Player created");

        this.client = client;
        this.volumeModel = volumeModel;
    }

    /**
     * Issues a CIS-IP command in a separate thread.
     */
    private void sendCommand(CisCommand command, final String message) {
        // The request runs off the caller's thread. The result is only logged and never written to
        // the model, so the volume state changes only after refreshState.
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (client.sendCommand(command) instanceof Ack) {
                        SpLog.debug(logTag, message + " success");
                        return; // Success
                    }

                    // Failed; NACK or unknown response
                    SpLog.warn(logTag, message + " failed");
                } catch (IOException | TimeoutException | InterruptedException e) {
                    SpLog.debug(logTag, message + " failed", e);
                }
            }
        });
    }

    /**
     * Only capability flags and a range are taken from the zone entry: RELATIVE volume control
     * when the zone reports volume support, direct mute when it reports mute support, and the
     * builder defaults otherwise. The range is fixed at 0 to 74 in steps of 1, whatever the zone
     * reports.
     */
    private static AudioVolume toAudioVolume(ZoneListData.ZoneData zoneData) {
        AudioVolume.Builder builder = new AudioVolume.Builder();

        if (zoneData.volumeSupported) {
            builder.setVolumeCtlType(AudioVolume.VolumeCtlType.RELATIVE);
        }
        if (zoneData.muteSupported) {
            builder.setMuteCtlType(AudioVolume.MuteCtlType.DIRECTLY);
        }

        builder.setRange(0, 74, 1);

        return builder.build();
    }

    private void fetchZoneVolume() {
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ZoneListDataReq command = new ZoneListDataReq();
                    CisCommand res = client.sendCommand(command);

                    // A reply of any other type, such as a NACK, leaves the model untouched
                    // instead of marking the volume unavailable.
                    if (!(res instanceof ZoneListData)) {
                        return;
                    }

                    ZoneListData data = (ZoneListData) res;
                    // Guards against a zone index past the end of the reported list: with two
                    // zones and index 2, the method returns and the model keeps its previous
                    // value. The index is read on this worker thread after the reply arrives, so
                    // it reflects the zone set at that moment.
                    if (data.getZoneList().zones.size() <= getZoneIndex()) {
                        return;
                    }
                    ZoneListData.ZoneData zoneData = data.getZoneList().zones.get(getZoneIndex());

                    volumeModel.setAudioVolume(toAudioVolume(zoneData), Protocol.CIS_IP);
                } catch (IOException | TimeoutException | InterruptedException e) {
                    // Only transport failures, not unexpected replies, reset the model to
                    // UNAVAILABLE.
                    SpLog.error(logTag, e);
                    volumeModel.setAudioVolume(AudioVolume.UNAVAILABLE, Protocol.CIS_IP);
                }
            }
        });
    }

    /**
     * Maps the current zone to the numeric index used in CIS-IP commands, and falls back to 0 when
     * no zone or zone id is set.
     */
    private int getZoneIndex() {
        return zone != null && zone.getId() != null ? zone.getId().toInt() : 0;
    }

    /**
     * Refreshes current volume info.
     * This operation is performed asynchronously.
     */
    @Override
    public void refreshState() {
        fetchZoneVolume();
    }

    @Override
    public void adjustVolume(int db) {
        // Relative dB changes are rejected; callers must use volumeUp or volumeDown, which send
        // one step each.
        throw new UnsupportedOperationException("Only step is supported");
    }

    @Override
    public void startContinuousChange(Operation op, int ms) {
        throw new UnsupportedOperationException("startContinuousVolumeChange is not supported");
    }

    @Override
    public void setCurrentZone(Zone zone) {
        this.zone = zone;
    }

    @Override
    public void setMute(boolean mute) {
        ZoneMuteSet command = new ZoneMuteSet();
        // The zone index is fixed when the command is built, so a later setCurrentZone does not
        // retarget a command that is already queued.
        command.setZone(getZoneIndex());
        command.setMute(mute);
        sendCommand(command, "Mute");
    }

    @Override
    public void volumeUp() {
        ZoneVolumePlus command = new ZoneVolumePlus();
        command.setZone(getZoneIndex());
        sendCommand(command, "Volume plus");
    }

    @Override
    public void setVolume(int db) {
        throw new UnsupportedOperationException("Absolute volume is not supported");
    }

    @Override
    public void volumeDown() {
        ZoneVolumeMinus command = new ZoneVolumeMinus();
        command.setZone(getZoneIndex());
        sendCommand(command, "Volume minus");
    }

    @Override
    public void toggleMute() {
        throw new UnsupportedOperationException("Invert mute is not supported");
    }

    @Override
    public Zone getCurrentZone() {
        return zone;
    }

    /**
     * Returns false so that callers know startContinuousChange and stopContinuousChange would
     * throw.
     */
    @Override
    public boolean isContinuousChangeSupported() {
        // NOP
        return false;
    }

    @Override
    public void stopContinuousChange() {
        throw new UnsupportedOperationException("stopContinuousVolumeChange is not supported");
    }

}
