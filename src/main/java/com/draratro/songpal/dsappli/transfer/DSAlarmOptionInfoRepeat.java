/*
 * Wraps one Repeat value for an alarm without checking it, so a null repeat is stored and returned
 * as is.
 */
package com.draratro.songpal.dsappli.transfer;

import com.draratro.songpal.dsappli.param.timer.Repeat;

/**
 * The repeat mode of an alarm.
 */
public class DSAlarmOptionInfoRepeat implements DSAlarmOptionInfo {

    private final Repeat repeat;

    public DSAlarmOptionInfoRepeat(Repeat repeat) {
        this.repeat = repeat;
    }

    public Repeat getRepeat() {
        return repeat;
    }
}
