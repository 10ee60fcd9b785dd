package com.draratro.songpal.tandemfamily.ble;

/**
 * How a device taking part in LE Audio is made up; SINGLE is one device on its own.
 */
public enum LeAudioType {
    SINGLE
}
