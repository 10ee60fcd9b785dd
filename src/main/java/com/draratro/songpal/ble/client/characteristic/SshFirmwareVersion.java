/*
 * Converts between the firmware version string and its UTF-8 bytes. parse fills the string from a
 * received payload and resets it to empty on every failure path, while toByteArray encodes
 * whatever string was last parsed or set.
 */
package com.draratro.songpal.ble.client.characteristic;

import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.Utf8;

/**
 * Firmware version carried as UTF-8 text of 1 to MAX_DATA_LENGTH bytes.
 */
public final class SshFirmwareVersion extends Characteristic {

    private String firmwareVersion = EMPTY;

    @Override
    public CharacteristicUuid getCharacteristicUuid() {
        return CharacteristicUuid.SSH_FIRMWARE_VERSION;
    }

    @Override
    public byte[] toByteArray() {
        final byte[] data = Utf8.encode(this.firmwareVersion);
        // Over-length text is only logged; the full encoded array is still returned.
        if (data.length > MAX_DATA_LENGTH) {
            SpLog.warn(TAG, "Too long Firmware Version String !");
        }
        return data;
    }

    @Override
    public boolean parse(byte[] byteArray) {
        // An empty payload lands here. Like every rejection below, it clears the version, so after
        // a failed parse getFirmwareVersion returns an empty string, not text from an earlier
        // payload.
        if (byteArray.length < 1) {
            SpLog.warn(TAG, "data.length = " + byteArray.length + " : Too small characteristic size !");
            this.firmwareVersion = EMPTY;
            return false;
        }
        if (byteArray.length > MAX_DATA_LENGTH) {
            SpLog.warn(TAG, "data.length = " + byteArray.length + " : Too large characteristic size !");
            this.firmwareVersion = EMPTY;
            return false;
        }
        // The two catch blocks turn either exception from Utf8.decode into a false return instead
        // of letting it reach the caller.
        try {
            this.firmwareVersion = Utf8.decode(byteArray, 0, byteArray.length);
        } catch (IndexOutOfBoundsException e) {
            SpLog.warn(TAG, "IndexOutOfBoundsException !!");
            this.firmwareVersion = EMPTY;
            return false;
        } catch (UnsupportedOperationException e) {
            SpLog.warn(TAG, "UnsupportedOperationException !!");
            this.firmwareVersion = EMPTY;
            return false;
        }
        return true;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    private static final String EMPTY = "";

    private static final String TAG = SshFirmwareVersion.class.getSimpleName();
}
