/*
 * Reads and writes the one-byte player capacity of a broadcast master. parse fills numberOfPlayer,
 * toByteArray writes it back and the getter returns it; it stays 0 until a parse succeeds.
 */
package com.draratro.songpal.ble.client.characteristic;

import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.SpLog;

/**
 * MASTER_BROADCAST_CAPABILITY characteristic: how many players a master can broadcast to, one unsigned byte.
 */
public final class MasterBroadcastCapability extends Characteristic {

    private static final String logTag = MasterBroadcastCapability.class.getSimpleName();

    private int numberOfPlayer = 0;

    @Override
    public CharacteristicUuid getCharacteristicUuid() {
        return CharacteristicUuid.MASTER_BROADCAST_CAPABILITY;
    }

    @Override
    public byte[] toByteArray() {
        return new byte[]{ByteDump.toByte(numberOfPlayer)};
    }

    @Override
    public boolean parse(byte[] data) {
        // Only a single byte is accepted; an empty or longer value fails and leaves numberOfPlayer
        // as it was.
        if (data.length != 1) {
            SpLog.error(logTag, "Invalid Data Length");
            return false;
        }
        numberOfPlayer = ByteDump.toUnsignedInt(data[0]);
        return true;
    }

    public int getNumberOfPlayer() {
        return numberOfPlayer;
    }
}
