/*
 * Converts the interface version string to and from a payload of exactly five UTF-8 bytes. parse
 * requires that length and decodes it, clearing the string to empty on each failure. toByteArray
 * encodes the current string and only warns when the result is not five bytes long.
 */
package com.draratro.songpal.ble.client.characteristic;

import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.Utf8;

public final class SshInterfaceVersion extends Characteristic {

    private String interfaceVersion = EMPTY;

    @Override
    public CharacteristicUuid getCharacteristicUuid() {
        return CharacteristicUuid.SSH_INTERFACE_VERSION;
    }

    @Override
    public byte[] toByteArray() {
        final byte[] data = Utf8.encode(this.interfaceVersion);
        // Example: "1.0.0" encodes to five bytes and passes quietly, while "1.0" gives three bytes
        // and is logged but still returned.
        if (data.length != 5) {
            SpLog.warn(TAG, "Invalid Interface Version String");
        }
        return data;
    }

    @Override
    public boolean parse(byte[] byteArray) {
        if (byteArray.length != 5) {
            SpLog.warn(TAG, "Invalid Data Length");
            this.interfaceVersion = EMPTY;
            return false;
        }

        // Either caught exception from Utf8.decode ends in an empty version and a false return.
        try {
            this.interfaceVersion = Utf8.decode(byteArray, 0, byteArray.length);
        } catch (IndexOutOfBoundsException e) {
            SpLog.warn(TAG, "IndexOutOfBoundsException !!");
            this.interfaceVersion = EMPTY;
            return false;
        } catch (UnsupportedOperationException e) {
            SpLog.warn(TAG, "UnsupportedOperationException !!");
            this.interfaceVersion = EMPTY;
            return false;
        }
        return true;
    }

    public String getInterfaceVersion() {
        return interfaceVersion;
    }

    public void setInterfaceVersion(String interfaceVersion) {
        this.interfaceVersion = interfaceVersion;
    }

    private static final String EMPTY = "";

    private static final String TAG = SshInterfaceVersion.class.getSimpleName();
}
