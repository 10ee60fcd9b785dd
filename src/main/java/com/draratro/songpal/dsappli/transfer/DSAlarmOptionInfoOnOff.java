/*
 * Holds an alarm's on state and ring time exactly as given.
 */
package com.draratro.songpal.dsappli.transfer;

/**
 * Whether the alarm is on, and the time it rings.
 */
public class DSAlarmOptionInfoOnOff implements DSAlarmOptionInfo {

    private final boolean on;

    /**
     * Hour and minute are stored unchecked; nothing here keeps them in 0–23 and 0–59.
     */
    private final int hour;

    private final int minute;

    public DSAlarmOptionInfoOnOff(boolean on, int hour, int minute) {
        this.on = on;
        this.hour = hour;
        this.minute = minute;
    }

    public boolean isOn() {
        return on;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }
}
