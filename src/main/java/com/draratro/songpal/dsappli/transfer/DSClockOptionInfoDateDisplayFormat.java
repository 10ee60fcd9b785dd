/*
 * Wraps one DateDisplayFormat so it can travel as a DSClockOptionInfo. The value is stored and
 * returned unchanged, null included.
 */
package com.draratro.songpal.dsappli.transfer;

import com.draratro.songpal.dsappli.param.timer.DateDisplayFormat;

/**
 * The order in which the device shows the date.
 */
public class DSClockOptionInfoDateDisplayFormat implements DSClockOptionInfo {

    private final DateDisplayFormat dateDisplayFormat;

    public DSClockOptionInfoDateDisplayFormat(DateDisplayFormat dateDisplayFormat) {
        this.dateDisplayFormat = dateDisplayFormat;
    }

    public DateDisplayFormat getDateDisplayFormat() {
        return dateDisplayFormat;
    }
}
