package com.draratro.songpal.app.j2objc.tandem.features.volume;

/**
 * No-op sender that ignores up and down requests and reports both minimum and maximum volume as 0.
 */
public class NullVolUpDownCtrlStateSender implements VolUpDownStateSender {
    @Override
    public void reset() {}

    @Override
    public int getMinVolume() {
        return 0;
    }

    @Override
    public int getMaxVolume() {
        return 0;
    }

    @Override
    public void volumeUp(int value) {
    }

    @Override
    public void volumeDown(int value) {
    }
}
