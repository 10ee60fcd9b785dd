package com.draratro.songpal.dsappli.transfer;

/**
 * One alarm option value as the app hands it on (on/off with time, repeat, sound source, volume).
 * The timer sequences convert each kind to and from the device's AlarmOptionInfo data.
 */
public interface DSAlarmOptionInfo {
}
