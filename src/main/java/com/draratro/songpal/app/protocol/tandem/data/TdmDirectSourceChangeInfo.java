package com.draratro.songpal.app.protocol.tandem.data;

/**
 * A source change the device reported directly: the source id, the playback number of that
 * source (0xff when it is matched by source id alone) and the zone it happened in.
 */
public class TdmDirectSourceChangeInfo {
    private final byte sourceId;
    private final int sourceNumber;
    private final int zoneId;

    public TdmDirectSourceChangeInfo(byte sourceId, int sourceNumber, int zoneId) {
        this.sourceId = sourceId;
        this.sourceNumber = sourceNumber;
        this.zoneId = zoneId;
    }

    public byte getSourceId() {
        return sourceId;
    }

    public int getSourceNumber() {
        return sourceNumber;
    }

    public int getZoneId() {
        return zoneId;
    }
}
