package com.draratro.songpal.ble.client.characteristic;

import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;

import java.util.Arrays;

/**
 * Characteristic "Tandem SSH To ACC".
 */
public class TandemSshToAcc extends Characteristic {

    /**
     * Tag for logging.
     */
    private static final String logTag = "TandemSshToAcc";

    /**
     * Starts empty rather than null, so getBytes always has an array to return.
     */
    private byte[] value = new byte[0];

    /**
     * Get UUID enum represents this characteristic.
     *
     * @return CharacteristicUuid
     */
    @Override
    public CharacteristicUuid getCharacteristicUuid() {
        return CharacteristicUuid.TANDEM_SSH_TO_ACC;
    }

    /**
     * Get bytes data depending on this object.
     *
     * @return byte array
     */
    @Override
    public byte[] toByteArray() {
        // Returns the stored array itself, not a copy.
        return value;
    }

    /**
     * Set bytes data into this object.
     *
     * @param data byte array
     * @return true if parse succeed, false otherwise.
     */
    @Override
    public boolean parse(byte[] data) {
        // Stores a copy of the input. Any length, including empty, is accepted, and the result is
        // always true.
        value = Arrays.copyOf(data, data.length);
        return true;
    }
}
