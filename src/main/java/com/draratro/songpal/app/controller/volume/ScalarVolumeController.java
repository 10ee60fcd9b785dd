/*
 * Sends volume and mute changes to a device through its audio web API client, asynchronously; the
 * callbacks only log. Each request gets the current zone's URI as its output, or null when there
 * is no zone, so setCurrentZone decides which output later requests target. Step changes use the
 * device's signed relative form when it supports one; otherwise the code computes an absolute
 * level from the model and clamps it. refreshState matches returned volume entries to the current
 * zone and updates that zone's volume model.
 */
package com.draratro.songpal.app.controller.volume;

import com.draratro.mexi.orb.client.audio.AudioClient;
import com.draratro.mexi.webapi.EmptyCallback;
import com.draratro.scalar.webapi.service.audio.v1_1.GetVolumeInformationCallback;
import com.draratro.scalar.webapi.service.audio.v1_1.common.struct.AudioMuteInformation;
import com.draratro.scalar.webapi.service.audio.v1_1.common.struct.Output;
import com.draratro.scalar.webapi.service.audio.v1_1.common.struct.Volume;
import com.draratro.scalar.webapi.service.audio.v1_1.common.struct.VolumeInformation;
import com.draratro.songpal.app.model.volume.AudioVolume;
import com.draratro.songpal.app.model.volume.VolumeModel;
import com.draratro.songpal.app.model.zone.Zone;
import com.draratro.songpal.app.model.zone.Zoneable;
import com.draratro.songpal.app.protocol.scalar.VolumeUpdater;
import com.draratro.songpal.scalar.Scalar;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;

class ScalarVolumeController implements VolumeControllable, Zoneable {

    private static final String logTag = ScalarVolumeController.class.getSimpleName();

    private final AudioClient audioClient;
    private VolumeModel volumeModel;
    /**
     * Also read from the refreshState callback, which uses the value current when the response
     * arrives.
     */
    private Zone zone;

    ScalarVolumeController(Scalar scalar, VolumeModel volumeModel) {
        SpLog.info(logTag, "Scalar Player created");
        this.volumeModel = volumeModel;
        this.audioClient = scalar.getAudioClient();
    }


    @Override
    public void setCurrentZone(Zone zone) {
        this.zone = zone;
    }

    @Override
    public Zone getCurrentZone() {
        return zone;
    }

    /**
     * Returns quietly without a client; the output field is filled here so callers never set it
     * themselves.
     */
    private void sendMute(AudioMuteInformation information) {
        if (audioClient == null) {
            return;
        }
        information.output = resolveZoneId();
        audioClient.setAudioMute(information, new EmptyCallback() {
            @Override
            public void onSuccess() {
                SpLog.verbose(logTag, "setAudioMute success");
            }

            @Override
            public void onError(int code, String message) {
                SpLog.warn(logTag, "setAudioMute failed: " + code);
            }
        });
    }

    private void sendVolume(Volume volume) {
        volume.output = resolveZoneId();
        audioClient.setAudioVolume(volume, new EmptyCallback() {
            @Override
            public void onSuccess() {
                SpLog.verbose(logTag, "SetAudioVolume success");
            }

            @Override
            public void onError(int code, String message) {
                SpLog.warn(logTag, "SetAudioVolume failed: " + code);
            }
        });
    }

    @Override
    public void setVolume(int level) {
        Volume volume = new Volume();
        // Sent as a decimal string with no range check: 25 becomes "25".
        volume.volume = String.valueOf(level);
        sendVolume(volume);
    }

    @Override
    public void setMute(boolean on) {
        AudioMuteInformation information = new AudioMuteInformation();
        information.mute = on ? "on" : "off";
        sendMute(information);
    }

    @Override
    public void startContinuousChange(Operation direction, int startVolume) {
        // Callers should check isContinuousChangeSupported, which returns false here.
        throw new UnsupportedOperationException("startContinuousVolumeChange is not supported");
    }

    @Override
    public void volumeUp() {
        adjustVolumeStep(true);
    }

    @Override
    public void volumeDown() {
        adjustVolumeStep(false);
    }

    private String resolveZoneId() {
        // Null when there is no zone or the zone has no Scalar counterpart.
        return (zone == null || zone.getScalarZone() == null) ? null : zone.getScalarZone().getUri().toString();
    }

    @Override
    public void adjustVolume(int diffLevel) {
        Volume volume = new Volume();
        // Example: model level 30 and diffLevel -5 send "25", unclamped.
        volume.volume = String.valueOf(volumeModel.getVolumeLevel() + diffLevel);
        sendVolume(volume);
    }

    private void adjustVolumeStep(boolean isIncrement) {
        AudioVolume audioVolume = volumeModel.getAudioVolume();

        int diff = isIncrement ? 1 : -1;

        Volume volume = new Volume();

        if (audioVolume.supportsVolumeCtlType(AudioVolume.VolumeCtlType.RELATIVE)) {
            // support +- step volumes
            String sign = isIncrement ? "+" : "-";
            // Example: a step of 2 sends "+2" or "-2", leaving the device to apply it to its own
            // level.
            volume.volume = sign + audioVolume.stepVolume;
        } else {
            // do it manually
            // clamp to the supported range
            int newVolume = volumeModel.getVolumeLevel() + diff * audioVolume.stepVolume;

            if (newVolume > audioVolume.maxVolume) {
                newVolume = audioVolume.maxVolume;
            } else if (newVolume < audioVolume.minVolume) {
                newVolume = audioVolume.minVolume;
            }

            volume.volume = String.valueOf(newVolume);
        }
        sendVolume(volume);
    }



    @Override
    public void toggleMute() {
        AudioMuteInformation information = new AudioMuteInformation();
        // When the device can toggle by itself, "toggle" is sent; otherwise the opposite of the
        // model's muted state is sent.
        if (volumeModel.getAudioVolume().hasMuteCtlType(AudioVolume.MuteCtlType.CYCLICALLY)) {
            information.mute = "toggle";
        } else {
            information.mute = volumeModel.isMuted() ? "off" : "on";
        }
        sendMute(information);
    }

    @Override
    public void refreshState() {
        // Requests volume information with a new, unfilled Output and scans every entry in the
        // reply.
        audioClient.getVolumeInformation(new Output(), new GetVolumeInformationCallback() {
            @Override
            public void onError(int code, String message) {
                SpLog.warn(logTag, "getVolumeInformation: " + code + message);
            }

            @Override
            public void onVolumeInformation(VolumeInformation[] volumeInformationArray) {
                if (volumeInformationArray == null) {
                    SpLog.warn(logTag, "null volume information");
                    return;
                }
                for (VolumeInformation volumeInformation : volumeInformationArray) {
                    // The first entry whose output equals the current zone's URI updates that
                    // zone's model, and the scan stops. With no zone or no match, nothing changes.
                    if(zone != null && TextUtils.equals(resolveZoneId(), volumeInformation.output)){
                        // on current zone
                        VolumeUpdater.update(zone.getZoneDeviceModel().getVolumeModel(), volumeInformation);
                        return;
                    }
                }
            }
        });
    }

    @Override
    public void stopContinuousChange() {
        // Throws, like startContinuousChange; isContinuousChangeSupported reports false.
        throw new UnsupportedOperationException("stopContinuousVolumeChange is not supported");
    }

    @Override
    public boolean isContinuousChangeSupported() {
        return false;
    }
}
