/*
 * Holds the device role as an enum value exchanged as a single byte. The role starts as UNKNOWN
 * and is set by parse or setRole.
 */
package com.draratro.songpal.ble.client.characteristic;

import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.ble.client.param.RoleOfDeviceValue;
import com.draratro.songpal.util.SpLog;

final public class RoleOfDevice extends Characteristic {

    private RoleOfDeviceValue role = RoleOfDeviceValue.UNKNOWN;

    private static final String logTag = RoleOfDevice.class.getSimpleName();

    @Override
    public CharacteristicUuid getCharacteristicUuid() {
        return CharacteristicUuid.ROLE_OF_DEVICE;
    }

    @Override
    public byte[] toByteArray() {
        return new byte[]{role.getValue()};
    }

    @Override
    public boolean parse(byte[] dataBytes) {

        // Any payload of at least one byte passes, and only the first byte is read.
        if (dataBytes.length < 1) {
            SpLog.error(logTag, "Invalid Data Length");
            return false;
        }

        // Whatever fromValue returns is stored, so parse returns true for every non-empty payload.
        role = RoleOfDeviceValue.fromValue(dataBytes[0]);

        return true;
    }

    public RoleOfDeviceValue getRole() {
        return role;
    }

    public void setRole(RoleOfDeviceValue role) {
        this.role = role;
    }
}
