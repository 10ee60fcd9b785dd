package com.draratro.songpal.dsappli.transfer;

/**
 * What the device supports for one clock option (its time zone table, time zones or date
 * formats), as reported in RET_CLOCK_OPTION.
 */
public interface DSClockOption {
}
