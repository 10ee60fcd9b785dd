package com.draratro.songpal.app.j2objc.tandem.features.volume;

/**
 * Sets an absolute volume and reports the current and maximum volume.
 */
public interface VolDirectStateSender {
    void reset();
    int getVolume();
    void setVolume2(final int value);
    int getMaxVolume();
}
