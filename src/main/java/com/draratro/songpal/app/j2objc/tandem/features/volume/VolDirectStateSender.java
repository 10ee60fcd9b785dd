package com.draratro.songpal.app.j2objc.tandem.features.volume;

/**
 * Sets an absolute volume and reports the lowest and highest volume.
 */
public interface VolDirectStateSender {
    void reset();
    int getMinVolume();
    void setVolume(final int value);
    int getMaxVolume();
}
