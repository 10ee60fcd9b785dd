/*
 * Contract for muting, unmuting, toggling mute and resetting sender state.
 */
package com.draratro.songpal.app.j2objc.tandem.features.volume;

public interface MuteCtrlStateSender {
    void mute();
    void unmute();
    void toggleMute();

    void reset();
}
