package com.draratro.songpal.dsappli.transfer;

import com.draratro.songpal.dsappli.param.timer.SoundSource;

/**
 * The source an alarm plays. A tuner preset source carries its preset (band and number); every
 * other source is the source alone, with no preset.
 */
public class DSAlarmOptionInfoSoundSource implements DSAlarmOptionInfo {

    private final SoundSource soundSource;

    private final DSTunerPresetBase tunerPreset;

    public DSAlarmOptionInfoSoundSource(SoundSource soundSource) {
        this.soundSource = soundSource;
        this.tunerPreset = null;
    }

    public DSAlarmOptionInfoSoundSource(DSTunerPresetBase tunerPreset) {
        this.soundSource = SoundSource.TUNER_PRESET;
        this.tunerPreset = tunerPreset;
    }

    public SoundSource getSoundSource() {
        return soundSource;
    }

    /**
     * Null unless the source is SoundSource.TUNER_PRESET.
     */
    public DSTunerPresetBase getTunerPreset() {
        return tunerPreset;
    }
}
