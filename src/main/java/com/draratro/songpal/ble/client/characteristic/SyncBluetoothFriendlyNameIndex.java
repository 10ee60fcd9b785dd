package com.draratro.songpal.ble.client.characteristic;

import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.SpLog;

/**
 * Characteristic "Sync Bluetooth Friendly Name Index".
 */
public class SyncBluetoothFriendlyNameIndex extends Characteristic {

    /**
     * Tag for logging.
     */
    private static final String logTag = "SyncBluetoothFriendlyNameIndex";

    /**
     * Stays -1 until a one-byte parse succeeds, so getBytes before any parse encodes -1.
     */
    private int friendlyNameIndex = -1;

    /**
     * Get UUID enum represents this characteristic.
     *
     * @return CharacteristicUuid
     */
    @Override
    public CharacteristicUuid getCharacteristicUuid() {
        return CharacteristicUuid.SYNC_BLUETOOTH_FRIENDLY_NAME_INDEX;
    }

    /**
     * Get bytes data depending on this object.
     *
     * @return byte array
     */
    @Override
    public byte[] toByteArray() {
        return new byte[] {ByteDump.toByte(friendlyNameIndex)};
    }

    /**
     * Set bytes data into this object.
     *
     * @param data byte array
     * @return true if parse succeed, false otherwise.
     */
    @Override
    public boolean parse(byte[] data) {
        if (data == null) {
            SpLog.warn(logTag, "data == null !");
            return false;
        }
        // Exactly one byte is accepted. A rejected input leaves the previous index unchanged.
        if (data.length != 1) {
            SpLog.warn(logTag, "data.length = " + data.length + " : Invalid characteristic size !");
            return false;
        }
        // The Java byte is signed, so 0x80..0xFF are stored as negative ints. For example, 0xFF
        // becomes -1.
        friendlyNameIndex = data[0];
        return true;
    }
}
