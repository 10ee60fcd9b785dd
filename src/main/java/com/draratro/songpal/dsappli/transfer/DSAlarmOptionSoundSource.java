package com.draratro.songpal.dsappli.transfer;

import com.draratro.songpal.dsappli.param.timer.SoundSource;

import java.util.List;

/**
 * The sources the device can play for an alarm.
 */
public class DSAlarmOptionSoundSource implements DSAlarmOption {

    private final List<SoundSource> soundSources;

    public DSAlarmOptionSoundSource(List<SoundSource> soundSources) {
        this.soundSources = soundSources;
    }
}
