package com.draratro.songpal.app.j2objc.tandem.features.volume;

/**
 * Raises or lowers the volume and reports the lowest and highest volume.
 */
public interface VolUpDownStateSender {
    void reset();
    int getMinVolume();
    int getMaxVolume();
    void volumeUp(final int value);
    void volumeDown(final int value);
}
