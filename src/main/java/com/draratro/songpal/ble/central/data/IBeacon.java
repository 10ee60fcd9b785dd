package com.draratro.songpal.ble.central.data;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * An iBeacon advertisement: manufacturer data 02 15, a 16-byte proximity UUID, major and minor
 * (16 bits each, big-endian) and the signal power measured at 1 m.
 */
public final class IBeacon {

    /** Company ID the iBeacon format is sent under. */
    public static final int COMPANY_ID = 0x004C;

    /** The two bytes an iBeacon's manufacturer data starts with: type and length. */
    public static final byte[] PREFIX = {0x02, 0x15};

    private final UUID proximityUuid;
    private final int major;
    private final int minor;
    private final int measuredPower;

    private IBeacon(UUID proximityUuid, int major, int minor, int measuredPower) {
        this.proximityUuid = proximityUuid;
        this.major = major;
        this.minor = minor;
        this.measuredPower = measuredPower;
    }

    /**
     * Returns null unless the data is exactly an iBeacon payload (23 bytes starting with 02 15).
     */
    public static IBeacon parse(byte[] manufacturerData) {
        if (manufacturerData == null || manufacturerData.length != 23
                || manufacturerData[0] != PREFIX[0] || manufacturerData[1] != PREFIX[1]) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(manufacturerData, 2, 21);
        UUID uuid = new UUID(buffer.getLong(), buffer.getLong());
        int major = buffer.getShort() & 0xFFFF;
        int minor = buffer.getShort() & 0xFFFF;
        int power = buffer.get();
        return new IBeacon(uuid, major, minor, power);
    }

    public UUID getProximityUuid() {
        return proximityUuid;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getMeasuredPower() {
        return measuredPower;
    }
}
