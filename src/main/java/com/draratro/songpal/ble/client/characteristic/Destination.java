/*
 * Holds a destination string exchanged as the raw UTF-8 bytes of the characteristic, with no
 * header. parse accepts 1 to MAX_DATA_LENGTH bytes and decodes all of them, and toByteArray
 * encodes the current string back. Each rejected or failed parse clears the destination to an
 * empty string.
 */
package com.draratro.songpal.ble.client.characteristic;

import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.Utf8;

/**
 * Characteristic class for Destination.
 */
public final class Destination extends Characteristic {

    private static final String TAG = "Destination";

    private String destination = "";

    @Override
    public CharacteristicUuid getCharacteristicUuid() {
        return CharacteristicUuid.DESTINATION;
    }

    @Override
    public byte[] toByteArray() {
        // Oversized output is only logged, not trimmed, so the caller receives the full encoding.
        byte[] data = Utf8.encode(destination);
        if (data.length > MAX_DATA_LENGTH) {
            SpLog.warn(TAG, "Too long destination string !");
        }
        return data;
    }

    @Override
    public boolean parse(byte[] data) {

        // Empty data counts as invalid here, so an empty destination can be set through
        // setDestination but never parsed from the device.
        if (data.length < 1) {
            SpLog.warn(TAG, "data.length = " + data.length + " : Too small characteristic size !");
            this.destination = "";
            return false;
        }

        if (data.length > MAX_DATA_LENGTH) {
            SpLog.warn(TAG, "data.length = " + data.length + " : Too large characteristic size !");
            this.destination = "";
            return false;
        }

        try {
            // Unlike the fixed-span address parse, this decodes the whole array; for example, four
            // bytes yield the text of bytes 0 to 3.
            this.destination = Utf8.decode(data, 0, data.length);
            return true;
        } catch (IndexOutOfBoundsException e) {
            SpLog.warn(TAG, "IndexOutOfBoundsException !!");
        } catch (UnsupportedOperationException e) {
            SpLog.warn(TAG, "UnsupportedOperationException !!");
        }

        this.destination = "";
        return false;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(final String destination) {
        this.destination = destination;
    }
}
