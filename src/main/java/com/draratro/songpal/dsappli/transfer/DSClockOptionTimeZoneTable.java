/*
 * Wraps one TimeZoneTable as a DSClockOption; it is kept unchanged and no getter reads it.
 */
package com.draratro.songpal.dsappli.transfer;

import com.draratro.songpal.dsappli.param.timer.TimeZoneTable;

/**
 * The time zone table the device uses.
 */
public class DSClockOptionTimeZoneTable implements DSClockOption {

    private final TimeZoneTable timeZoneTable;

    public DSClockOptionTimeZoneTable(TimeZoneTable timeZoneTable) {
        this.timeZoneTable = timeZoneTable;
    }
}
