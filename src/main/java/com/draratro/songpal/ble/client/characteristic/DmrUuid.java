/*
 * Converts a UUID to and from the characteristic's 16 bytes, most significant half first, in
 * ByteBuffer's default big-endian order.
 */
package com.draratro.songpal.ble.client.characteristic;

import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.util.SpLog;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * DMR_UUID characteristic: the UUID of the device's UPnP media renderer, 16 bytes big-endian.
 */
public final class DmrUuid extends Characteristic {

    private static final String logTag = DmrUuid.class.getSimpleName();

    /**
     * Stays null until a successful parse.
     */
    private UUID uuid = null;

    @Override
    public CharacteristicUuid getCharacteristicUuid() {
        return CharacteristicUuid.DMR_UUID;
    }

    @Override
    public byte[] toByteArray() {
        // With no UUID set the buffer stays zero-filled, so 16 bytes are still returned.
        ByteBuffer buffer = ByteBuffer.allocate(16);
        if (uuid != null) {
            buffer.putLong(uuid.getMostSignificantBits());
            buffer.putLong(uuid.getLeastSignificantBits());
        }
        return buffer.array();
    }

    @Override
    public boolean parse(byte[] data) {
        // Other lengths are rejected and the previous UUID is kept.
        if (data.length != 16) {
            SpLog.warn(logTag, "Invalid data length !");
            return false;
        }
        ByteBuffer buffer = ByteBuffer.wrap(data);
        // Java evaluates arguments left to right, so the first eight bytes become the most
        // significant bits.
        uuid = new UUID(buffer.getLong(), buffer.getLong());
        return true;
    }

    public UUID getUuid() {
        return uuid;
    }
}
