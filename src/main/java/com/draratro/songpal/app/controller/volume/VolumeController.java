/*
 * Forwards each call to one concrete controller, so callers can keep a single object while the
 * delegate is swapped. setVolume and setMute first check the model's AudioVolume and throw
 * IllegalStateException when absolute volume or direct mute is unsupported, before the delegate
 * sees the call. Zone calls reach the delegate only when it is Zoneable.
 */
package com.draratro.songpal.app.controller.volume;

import com.draratro.songpal.app.model.volume.AudioVolume;
import com.draratro.songpal.app.model.volume.VolumeModel;
import com.draratro.songpal.app.model.zone.Zone;
import com.draratro.songpal.app.model.zone.Zoneable;

public class VolumeController implements Zoneable, VolumeControllable {

    private VolumeControllable delegate;

    private final VolumeModel volumeModel;

    public VolumeController(VolumeModel volumeModel, VolumeControllable delegate) {
        this.volumeModel = volumeModel;
        this.delegate = delegate;
    }

    /**
     * The new delegate must not be null. It is ignored when it has the same concrete class as the
     * current one, so the existing instance and its state stay in use.
     */
    public void setDelegate(VolumeControllable delegate) {
        if (this.delegate.getClass() == delegate.getClass()) {
            return;
        }
        this.delegate = delegate;
    }

    public void setVolume(int level) {
        if (!volumeModel.getAudioVolume().supportsVolumeCtlType(AudioVolume.VolumeCtlType.ABSOLUTE)) {
            throw new IllegalStateException("Absolute volume is not supported");
        }
        delegate.setVolume(level);
    }

    public void setMute(boolean on) {
        if (!volumeModel.getAudioVolume().hasMuteCtlType(AudioVolume.MuteCtlType.DIRECTLY)) {
            throw new IllegalStateException("Direct mute is not supported");
        }
        delegate.setMute(on);
    }

    public void startContinuousChange(Operation direction, int startVolume) {
        delegate.startContinuousChange(direction, startVolume);
    }

    public void volumeUp() {
        delegate.volumeUp();
    }

    @Override
    public void refreshState() {
        delegate.refreshState();
    }

    @Override
    public boolean isContinuousChangeSupported() {
        return delegate.isContinuousChangeSupported();
    }

    public void volumeDown() {
        delegate.volumeDown();
    }

    public void adjustVolume(int diffLevel) {
        delegate.adjustVolume(diffLevel);
    }

    public void toggleMute() {
        delegate.toggleMute();
    }

    @Override
    public void setCurrentZone(Zone zone) {
        // refreshState runs even for delegates that are not Zoneable; with the Scalar delegate it
        // fetches volume for the new zone.
        if (delegate instanceof Zoneable) {
            ((Zoneable)delegate).setCurrentZone(zone);
        }
        delegate.refreshState();
    }

    @Override
    public Zone getCurrentZone() {
        return (delegate instanceof Zoneable) ? ((Zoneable) delegate).getCurrentZone() : null;
    }

    /**
     * The Scalar and Tandem delegates throw here, so callers should check
     * isContinuousChangeSupported first.
     */
    public void stopContinuousChange() {
        delegate.stopContinuousChange();
    }
}
