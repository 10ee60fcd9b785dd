/*
 * Carries the supported formats as a single list that no method here reads back.
 */
package com.draratro.songpal.dsappli.transfer;

import com.draratro.songpal.dsappli.param.timer.DateDisplayFormat;

import java.util.List;

/**
 * The date display formats the device supports.
 */
public class DSClockOptionDateDisplayFormat implements DSClockOption {

    /**
     * The list is kept by reference, not copied, so later changes made by the caller show here.
     */
    private final List<DateDisplayFormat> dateDisplayFormats;

    public DSClockOptionDateDisplayFormat(List<DateDisplayFormat> dateDisplayFormats) {
        this.dateDisplayFormats = dateDisplayFormats;
    }
}
