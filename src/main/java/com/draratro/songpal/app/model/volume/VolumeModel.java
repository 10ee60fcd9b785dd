/*
 * Holds one device's volume state: the capability, the protocol to use for it, the current level
 * and mute. Each setter ignores a value equal to the one already stored. Otherwise it stores the
 * value first and then tells observers, so they read the new state. A capability change also posts
 * VolumeControlReadyEvent on the bus with the device id and protocol.
 */
package com.draratro.songpal.app.model.volume;

import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.VolumeControlReadyEvent;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.util.WeakObservable;
import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.util.SpLog;

import java.util.Observer;

/**
 * Status info about device volume.
 * Volume capability, the protocol to use,
 * current volume level and mute state
 */
public class VolumeModel extends WeakObservable {
    private static final String TAG = VolumeModel.class.getSimpleName();

    protected final DeviceModel deviceModel;

    private Protocol protocol = null;
    private AudioVolume volume = AudioVolume.DEFAULT;

    private int volumeLevel = 0;
    private boolean muted;

    public VolumeModel(DeviceModel deviceModel) {
        this.deviceModel = deviceModel;
    }

    /**
     * Marks the model changed, notifies every observer with no argument, then clears the flag.
     */
    private void notifyChanged() {
        setChanged();
        notifyObservers();
        clearChanged();
    }

    /**
     * Subclasses may override this to compute the capability instead of returning the stored one.
     */
    public AudioVolume getAudioVolume() {
        return volume;
    }

    public Protocol getProtocol() {
        return protocol;
    }

    public int getVolumeLevel() {
        return volumeLevel;
    }

    public boolean isMuted() {
        return muted;
    }

    public void updateVolumeCapability(AudioVolume volume, Protocol preferredProtocol) {
        // Equality uses AudioVolume.equals over all fields; when the capability is equal, the call
        // returns early and the new protocol is not stored either.
        if (this.volume.equals(volume)) {
            return;
        }

        this.volume = volume;
        this.protocol = preferredProtocol;

        SpLog.info(TAG, "Updated VolumeCapability: " + volume);
        notifyChanged();

        // Posted after the observers are notified; reads the device id through deviceModel, so the
        // device model must have a device by this time.
        BusProvider.getBus().post(
                new VolumeControlReadyEvent(
                        deviceModel.getDevice().getId(),
                        preferredProtocol));
    }

    public void setMuted(boolean muted) {
        if (this.muted == muted) {
            return;
        }
        this.muted = muted;
        SpLog.debug(TAG, "Updated mute: " + muted);
        notifyChanged();
    }

    public void setVolumeLevel(int volumeLevel) {
        if (this.volumeLevel == volumeLevel) {
            return;
        }
        this.volumeLevel = volumeLevel;
        SpLog.debug(TAG, "Updated volume: " + volumeLevel);
        notifyChanged();
    }

    @Override
    public void addObserver(Observer observer) {
        super.addObserver(observer);
        SpLog.debug(TAG, "Current observer count: " + super.countObservers());
    }
}
