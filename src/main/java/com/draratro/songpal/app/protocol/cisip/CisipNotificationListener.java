/*
 * Applies status messages pushed by a CIS-IP client to the models of one zone. start registers an
 * inner callback with the client and stop removes it; the callback holds this listener only
 * weakly, so pushes that arrive after the listener is collected are dropped. Amp status updates
 * mute, the playing source (main zone only) and power. Volume status sets the current volume step,
 * and tuner status sets the preset, band and frequency on the zone's player model. Amp and volume
 * messages for other zone indexes are ignored, while tuner messages are applied whatever their
 * zone.
 */
package com.draratro.songpal.app.protocol.cisip;

import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.model.device.PowerManager;
import com.draratro.songpal.app.model.player.TunerBandType;
import com.draratro.songpal.app.model.player.protocol.CisipPlayerModel;
import com.draratro.songpal.app.model.volume.VolumeModel;
import com.draratro.songpal.app.model.zone.ZoneModel;
import com.draratro.songpal.app.protocol.cisip.data.CisipPowerStatus;
import com.draratro.songpal.cisip.CisIpClient;
import com.draratro.songpal.cisip.StatusCmdListener;
import com.draratro.songpal.cisip.command.CisCommand;
import com.draratro.songpal.cisip.command.amp.VolumeStatusData;
import com.draratro.songpal.cisip.command.tuner.StatusData;
import com.draratro.songpal.util.SpLog;

import java.lang.ref.WeakReference;

public class CisipNotificationListener {
    /**
     * Passes each pushed command to handleCommand while the outer listener can still be reached,
     * and does nothing otherwise.
     */
    private static class StatusCommandListener implements StatusCmdListener {
        private final WeakReference<CisipNotificationListener> listenerRef;

        private StatusCommandListener(CisipNotificationListener listener) {
            this.listenerRef = new WeakReference<>(listener);
        }

        @Override
        public void onStatusReceived(CisCommand cisCommand) {
            CisipNotificationListener listener = listenerRef.get();
            if (listener != null) {
                listener.handleCommand(cisCommand);
            }
        }
    }

    private static final String logTag = CisipNotificationListener.class.getSimpleName();

    private final CisIpClient client;
    private final StatusCommandListener statusListener = new StatusCommandListener(this);
    private ZoneModel zoneModel;
    private final DeviceModel deviceModel;
    private final int zoneIndex;
    private PlayingContentUpdater contentUpdater;

    public CisipNotificationListener(CisIpClient client, ZoneModel zoneModel, final int zoneIndex) {
        this.client = client;
        this.zoneModel = zoneModel;
        // The zone is looked up by list position, so zoneIndex must be a valid position in
        // getZones, as the index passed by CisipInitializer is.
        deviceModel = zoneModel.getZones().get(zoneIndex).getDeviceModel();
        this.zoneIndex = zoneIndex;
        contentUpdater = new PlayingContentUpdater(zoneModel.getZones().get(zoneIndex));
    }

    /**
     * Tuner status is checked first and amp and volume status are chosen by type; any other
     * command is only logged.
     */
    private void handleCommand(CisCommand cisCommand) {
        SpLog.info(logTag, "handleCisCommand: " + cisCommand.getClass().getName());
        if (cisCommand instanceof StatusData) {
            handleStatus((StatusData) cisCommand);
        } else if (cisCommand instanceof com.draratro.songpal.cisip.command.amp.StatusData) {
            handleAmpStatus((com.draratro.songpal.cisip.command.amp.StatusData) cisCommand);
        } else if (cisCommand instanceof VolumeStatusData) {
            handleVolumeStatus((VolumeStatusData) cisCommand);
        }
    }

    private void handleAmpStatus(com.draratro.songpal.cisip.command.amp.StatusData statusData) {
        com.draratro.songpal.cisip.command.amp.StatusData.Status status = statusData.getStatus();
        if (status.zone == zoneIndex) {
            VolumeModel volume = deviceModel.getVolumeModel();

            // Observers are notified only when the reported mute state differs from the model.
            if (volume.isMuted() != status.muted) {
                SpLog.debug(logTag, "Mute status is changted: " + status.muted);
                volume.setMuted(status.muted);
                volume.notifyObservers();
            }

            // Only the main zone's amp status can change the playing source. A fresh source info
            // built from the reported id counts as new when its type or its index differs, so
            // switching from id 16 to id 17 counts as a change even though both are VIDEO.
            if (status.zone == zoneModel.getMainZone().getCisipZone().getIndex()) {
                FunctionSource currentFS = deviceModel.getPlayers().getCisipPlayerModel().getFunctionSource();
                CisIpSourceInfo newFS = new CisIpSourceInfo(status.sourceId, "");
                if ((currentFS.getType() != newFS.getType() || currentFS.getIndex() != newFS.getIndex())) {
                    SpLog.debug(logTag, "Playing source is changed: " + status.sourceId);
                    contentUpdater.updateSource(newFS);
                }
            }

            // Power is compared as a boolean against the ON state. When they differ, both the
            // device model and the zone model are marked changed and notified with the power
            // manager.
            boolean isOn = deviceModel.getPowerManager().getState().equals(PowerManager.State.ON);
            if (isOn != status.powerOn) {
                SpLog.debug(logTag, "Power status is changted: " + status.powerOn);
                deviceModel.getPowerManager().setState(CisipPowerStatus.fromBoolean(status.powerOn));
                deviceModel.setChanged();
                deviceModel.notifyObservers(deviceModel.getPowerManager());

                zoneModel.setChanged();
                zoneModel.notifyObservers(deviceModel.getPowerManager());
            }
        }
    }

    private void handleVolumeStatus(VolumeStatusData volumeStatusData) {
        VolumeStatusData.VolumeStatus status = volumeStatusData.getVolumeStatus();

        if (status.zone == zoneIndex) {
            VolumeModel volume = deviceModel.getVolumeModel();
            volume.setCurrentVolume(status.volumeStep);
            volume.notifyObservers();
        }
    }

    private void handleStatus(StatusData statusData) {
        CisipPlayerModel player = deviceModel.getPlayers().getCisipPlayerModel();

        StatusData.Status status = statusData.getStatus();
        // Preset values 0 and 0xFF both clear the preset number, and other values are passed
        // through.
        if (status.preset == 0 || status.preset == 0xFF) {
            player.setPresetNumber((Integer) null);
        } else {
            player.setPresetNumber(status.preset);
        }

        // Only FM (times 10000) and AM (times 1000) are scaled; for example, FM with raw value
        // 8750 gives 87500000. LW, MW, SW and UNKNOWN keep the raw value, and an unlisted band is
        // reported as FM but stays unscaled.
        int multiplier = 1;
        TunerBandType tunerBandType = null;
        switch (status.band) {
            case 0:
                tunerBandType = TunerBandType.FM;
                multiplier = 10000;
                break;
            case 1:
                tunerBandType = TunerBandType.AM;
                multiplier = 1000;
                break;
            case 2:
                tunerBandType = TunerBandType.LW;
                break;
            case 3:
                tunerBandType = TunerBandType.MW;
                break;
            case 4:
                tunerBandType = TunerBandType.SW;
                break;
            case 5:
                tunerBandType = TunerBandType.UNKNOWN;
                break;
            default:
                tunerBandType = TunerBandType.FM;
                break;
        }
        player.setTunerBand(tunerBandType);
        player.setFrequency(status.frequency * multiplier);
    }

    /**
     * Status pushes reach this listener only between start and stop.
     */
    public void start() {
        client.addStatusListener(statusListener);
    }

    public void stop() {
        client.removeStatusListener(statusListener);
    }
}
