/*
 * Gives the phone's local player a fixed volume capability built fresh on each call, using the
 * playback service's range when a service is present.
 */
package com.draratro.songpal.app.model.volume;

import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.localplayer.playbackservice.PlaybackService;

public class LocalPlayerVolumeModel extends VolumeModel {
    private PlaybackService playbackService;

    public LocalPlayerVolumeModel(DeviceModel deviceModel, PlaybackService playbackService) {
        super(deviceModel);
        this.playbackService = playbackService;
    }

    @Override
    public AudioVolume getAudioVolume() {
        int min = 0;
        // Range used when there is no playback service: 0 to 15.
        int max = 15;
        if (playbackService != null) {
            min = playbackService.getMinVolume();
            max = playbackService.getMaxVolume();
        }

        // Because both control types are added, build throws IllegalArgumentException if the
        // service reports a max of 0.
        return new AudioVolume.Builder()
                .addVolumeCtlType(AudioVolume.VolumeCtlType.RELATIVE)
                .addVolumeCtlType(AudioVolume.VolumeCtlType.ABSOLUTE)
                .setRange(min, max, 1)
                .setMuteCtlType(AudioVolume.MuteCtlType.UNSUPPORTED)
                .build();
    }
}
