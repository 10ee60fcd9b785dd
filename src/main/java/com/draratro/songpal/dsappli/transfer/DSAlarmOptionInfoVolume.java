/*
 * Holds one alarm volume as a plain int; no range is checked.
 */
package com.draratro.songpal.dsappli.transfer;

/**
 * The volume an alarm rings at.
 */
public class DSAlarmOptionInfoVolume implements DSAlarmOptionInfo {

    private final int volume;

    public DSAlarmOptionInfoVolume(int volume) {
        this.volume = volume;
    }

    public int getVolume() {
        return volume;
    }
}
