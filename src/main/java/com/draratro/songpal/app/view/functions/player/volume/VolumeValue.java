/*
 * Wraps a volume step and maps it to SeekBar progress at ten units per step.
 */
package com.draratro.songpal.app.view.functions.player.volume;

class VolumeValue {
    final int value;

    VolumeValue(int value) {
        this.value = value;
    }

    static VolumeValue fromProgress(int progress) {
        // Rounds to the nearest step: progress 44 gives 4, 45 gives 5.
        return new VolumeValue((int) (progress / 10.0f + 0.5f));
    }

    int toProgress() {
        return value * 10;
    }
}
