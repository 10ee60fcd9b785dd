package com.draratro.songpal.dsappli.transfer;

import com.draratro.songpal.dsappli.param.timer.SoundSource;

import java.util.List;

/**
 * The sources for which the device indicates the alarm volume.
 */
public class DSAlarmOptionVolumeIndication implements DSAlarmOption {

    private final List<SoundSource> soundSources;

    public DSAlarmOptionVolumeIndication(List<SoundSource> soundSources) {
        this.soundSources = soundSources;
    }
}
