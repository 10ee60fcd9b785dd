package com.draratro.songpal.dsappli.transfer;

/**
 * The alarm volume the device reports.
 */
public class DSAlarmOptionVolume implements DSAlarmOption {

    private final int volume;

    public DSAlarmOptionVolume(int volume) {
        this.volume = volume;
    }
}
