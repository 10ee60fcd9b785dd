package com.draratro.songpal.app.j2objc.tandem.features.volume;

/**
 * No-op sender that ignores set requests and reports both volume and maximum as 0.
 */
public class NullVolDirectCtrlStateSender implements VolDirectStateSender {
    @Override
    public void reset() {
    }

    @Override
    public int getVolume() {
        return 0;
    }

    @Override
    public void setVolume2(int value) {
    }

    @Override
    public int getMaxVolume() {
        return 0;
    }
}
