package com.draratro.songpal.app.j2objc.tandem.features.volume;

/**
 * No-op sender for a device without mute control: every request is ignored.
 */
public class NullMuteCtrlStateSender implements MuteCtrlStateSender {
    @Override
    public void mute() {
    }

    @Override
    public void unmute() {
    }

    @Override
    public void toggleMute() {
    }

    @Override
    public void reset() {
    }
}
