package com.draratro.songpal.app.protocol.scalar;

import com.draratro.scalar.webapi.service.audio.v1_0.common.struct.VolumeInfoNotification;
import com.draratro.scalar.webapi.service.audio.v1_1.common.struct.VolumeInformation;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.volume.AudioVolume;
import com.draratro.songpal.app.model.volume.VolumeModel;
import com.draratro.songpal.app.model.zone.Zone;
import com.draratro.songpal.app.model.zone.ZoneModel;
import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.util.ArgsCheck;
import com.draratro.songpal.util.TextUtils;

/**
 * Writes volume information and volume notifications into the volume models, in the same two
 * modes as PlayingContentUpdater. With a zone model, an entry goes to the zone whose URI equals
 * its output. With a device model, only an entry with an empty output applies.
 */
public class VolumeUpdater {

    private final DeviceModel deviceModel;

    private final ZoneModel zoneModel;

    public VolumeUpdater(ZoneModel zoneModel) {
        ArgsCheck.notNull(zoneModel);
        deviceModel = null;
        this.zoneModel = zoneModel;
    }

    public VolumeUpdater(DeviceModel deviceModel) {
        ArgsCheck.notNull(deviceModel);
        this.deviceModel = deviceModel;
        zoneModel = null;
    }

    /**
     * Stores the level and the mute state ("on" means muted); a missing value leaves the stored
     * one. An information with a positive maximum also gives the model its capability: that
     * range, absolute and relative volume ("+2" and the like) and direct mute, which is what the
     * audio API's setAudioVolume and setAudioMute take.
     */
    public static void update(VolumeModel volumeModel, VolumeInformation information) {
        AudioVolume.Builder builder = new AudioVolume.Builder()
                .setRange(information.minVolume, information.maxVolume, information.step);
        if (builder.hasMaxVolume()) {
            volumeModel.updateVolumeCapability(builder
                    .addVolumeCtlType(AudioVolume.VolumeCtlType.ABSOLUTE)
                    .addVolumeCtlType(AudioVolume.VolumeCtlType.RELATIVE)
                    .setMuteCtlType(AudioVolume.MuteCtlType.DIRECTLY)
                    .build(), Protocol.SCALAR);
        }
        apply(volumeModel, information.volume, information.mute);
    }

    private static void apply(VolumeModel volumeModel, Integer volume, String mute) {
        if (volume != null) {
            volumeModel.setVolumeLevel(volume);
        }
        if (!TextUtils.isEmpty(mute)) {
            volumeModel.setMuted("on".equals(mute));
        }
    }

    /**
     * The volume model the output names, or null when no zone (or, in device mode, no empty
     * output) matches.
     */
    private VolumeModel findVolumeModel(String output) {
        if (zoneModel != null) {
            for (Zone zone : zoneModel.getZones()) {
                if (zone.getScalarZone() != null
                        && TextUtils.equals(zone.getScalarZone().getUri().toString(), output)) {
                    return zone.getZoneDeviceModel().getVolumeModel();
                }
            }
            return null;
        }
        return TextUtils.isEmpty(output) ? deviceModel.getVolumeModel() : null;
    }

    public void applyVolumeInformation(VolumeInformation[] informations) {
        for (VolumeInformation information : informations) {
            VolumeModel volumeModel = findVolumeModel(information.output);
            if (volumeModel != null) {
                update(volumeModel, information);
            }
        }
    }

    public void applyNotification(VolumeInfoNotification notification) {
        VolumeModel volumeModel = findVolumeModel(notification.output);
        if (volumeModel != null) {
            apply(volumeModel, notification.volume, notification.mute);
        }
    }
}
