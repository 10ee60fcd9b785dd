/*
 * Maps integer codes 0 to 3 to sound states; fromValue scans every constant and falls back to
 * NO_SOUND for any other code, such as 7.
 */
package com.draratro.songpal.ble.central.param.lighting;

public enum SoundState {
    NO_SOUND(0),
    SOUND_IN(1),
    BEAT_IN(2),
    FLYWHEEL(3);

    private final int value;

    SoundState(int value){
        this.value = value;
    }

    public static SoundState fromValue(int value) {
        for (SoundState state : SoundState.values()) {
            if (value == state.value) {
                return state;
            }
        }
        return NO_SOUND;
    }
}
