package com.draratro.songpal.dsappli.transfer;

/**
 * What the device supports for one alarm option (the repeat modes, sources or volume it takes),
 * as reported in RET_ALARM_OPTION.
 */
public interface DSAlarmOption {
}
