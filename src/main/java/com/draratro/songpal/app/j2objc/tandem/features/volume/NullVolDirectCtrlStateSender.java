package com.draratro.songpal.app.j2objc.tandem.features.volume;

/**
 * No-op sender that ignores set requests and reports both minimum and maximum as 0.
 */
public class NullVolDirectCtrlStateSender implements VolDirectStateSender {
    @Override
    public void reset() {
    }

    @Override
    public int getMinVolume() {
        return 0;
    }

    @Override
    public void setVolume(int value) {
    }

    @Override
    public int getMaxVolume() {
        return 0;
    }
}
