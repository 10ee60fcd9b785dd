package com.draratro.songpal.tandemfamily.message.tandem.param;

/**
 * One source slot announced by the device: its id and its number among sources of the same id.
 * A number of -1 (0xFF) means the device gave none and matches any number.
 */
public class SourceInfo {
    public SourceId sourceId = SourceId.NO_USE;
    public byte sourceNumber = -1;
}
