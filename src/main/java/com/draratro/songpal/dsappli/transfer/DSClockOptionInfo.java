package com.draratro.songpal.dsappli.transfer;

/**
 * One clock option value as the app hands it on (auto DST, date display format, time zone).
 * The timer sequences convert each kind to and from the device's ClockOptionInfo data.
 */
public interface DSClockOptionInfo {
}
