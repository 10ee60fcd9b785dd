/*
 * Reads and writes the one-byte player count of a group. parse stores it in numberOfPlayer,
 * toByteArray writes it back as one byte and the getter returns it; it stays 0 until a parse
 * succeeds.
 */
package com.draratro.songpal.ble.client.characteristic;

import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.SpLog;

/**
 * NUMBER_OF_PLAYER characteristic: how many players the group holds, one unsigned byte.
 */
public final class NumberOfPlayer extends Characteristic {

    private static final String logTag = NumberOfPlayer.class.getSimpleName();

    private int numberOfPlayer = 0;

    @Override
    public CharacteristicUuid getCharacteristicUuid() {
        return CharacteristicUuid.NUMBER_OF_PLAYER;
    }

    @Override
    public byte[] toByteArray() {
        return new byte[]{ByteDump.toByte(numberOfPlayer)};
    }

    @Override
    public boolean parse(byte[] data) {
        // Only a single byte is accepted; other lengths fail and keep the previous count.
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
