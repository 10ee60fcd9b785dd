/*
 * Passes volume changes for the phone's own player to a playback service through LPUtils. Relative
 * changes are computed from the model's current level. Mute, continuous change and refresh do
 * nothing here.
 */
package com.draratro.songpal.app.controller.volume;

import com.draratro.songpal.app.model.volume.VolumeModel;
import com.draratro.songpal.app.view.functions.localplayer.LPUtils;
import com.draratro.songpal.localplayer.playbackservice.PlaybackService;

public class LocalPlayerVolumeController implements VolumeControllable {

    private PlaybackService playbackService;
    private VolumeModel volumeModel;

    LocalPlayerVolumeController(VolumeModel volumeModel, PlaybackService playbackService) {
        this.volumeModel = volumeModel;
        this.playbackService = playbackService;
    }

    @Override
    public void setVolume(int level) {
        if (playbackService != null) {
            // The level goes to LPUtils.setVolumeLevel without a range check. Nothing is sent
            // when no playback service was given.
            LPUtils.setVolumeLevel(playbackService, level);
        }
    }

    @Override
    public void setMute(boolean on) {
        // NoOp
    }

    @Override
    public void startContinuousChange(Operation direction, int startVolume) {
        // NoOp
    }

    @Override
    public void volumeUp() {
        // Moves by the model's step size: at level 10 with a step of 2, this sends 12.
        adjustVolume(volumeModel.getAudioVolume().stepVolume);
    }

    @Override
    public void volumeDown() {
        adjustVolume(-volumeModel.getAudioVolume().stepVolume);
    }

    @Override
    public void adjustVolume(int diffLevel) {
        // The model's level plus the difference is sent without clamping.
        setVolume(volumeModel.getVolumeLevel() + diffLevel);
    }

    @Override
    public void toggleMute() {
        // NoOp
    }

    @Override
    public void refreshState() {
        // NoOp
    }

    @Override
    public void stopContinuousChange() {
        // NoOp
    }

    @Override
    public boolean isContinuousChangeSupported() {
        // False, consistent with the continuous-change methods here doing nothing.
        return false;
    }
}
