package com.draratro.songpal.dsappli.transfer;

import com.draratro.songpal.dsappli.param.timer.TimeZone;

import java.util.List;

/**
 * The time zones the device can be set to.
 */
public class DSClockOptionTimeZone implements DSClockOption {

    private final List<TimeZone> timeZones;

    public DSClockOptionTimeZone(List<TimeZone> timeZones) {
        this.timeZones = timeZones;
    }
}
