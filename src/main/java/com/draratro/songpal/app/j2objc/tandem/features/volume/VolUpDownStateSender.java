package com.draratro.songpal.app.j2objc.tandem.features.volume;

/**
 * Raises or lowers the volume and reports the current and maximum volume.
 */
public interface VolUpDownStateSender {
    void reset();
    int getVolume();
    int getMaxVolume();
    void volumeUp(final int value);
    void volumeDown(final int value);
}
