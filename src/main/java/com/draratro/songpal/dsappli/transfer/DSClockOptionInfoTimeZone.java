package com.draratro.songpal.dsappli.transfer;

import com.draratro.songpal.dsappli.param.timer.TimeZone;

/**
 * The time zone the device clock is set to.
 */
public class DSClockOptionInfoTimeZone implements DSClockOptionInfo {

    private final TimeZone timeZone;

    public DSClockOptionInfoTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }
}
