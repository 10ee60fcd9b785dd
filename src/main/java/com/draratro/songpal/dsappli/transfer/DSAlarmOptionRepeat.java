package com.draratro.songpal.dsappli.transfer;

import com.draratro.songpal.dsappli.param.timer.Repeat;

import java.util.List;

/**
 * The repeat modes the device supports for an alarm.
 */
public class DSAlarmOptionRepeat implements DSAlarmOption {

    private final List<Repeat> repeats;

    public DSAlarmOptionRepeat(List<Repeat> repeats) {
        this.repeats = repeats;
    }
}
