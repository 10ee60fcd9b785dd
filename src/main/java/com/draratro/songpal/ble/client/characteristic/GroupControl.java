/*
 * Holds one GroupControlValue, which is sent as a single byte and can be refreshed from received
 * data. The value starts as UNKNOWN and is replaced by parse or setGroupControlValue. toByteArray
 * always emits exactly one byte from the current value.
 */
package com.draratro.songpal.ble.client.characteristic;

import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.ble.client.param.GroupControlValue;
import com.draratro.songpal.util.SpLog;

/**
 * GROUP_CONTROL characteristic
 */
public final class GroupControl extends Characteristic {

    private static final String logTag = GroupControl.class.getSimpleName();

    private GroupControlValue groupControlValue;

    public GroupControl() {
        groupControlValue = GroupControlValue.UNKNOWN;
    }

    @Override
    public boolean parse(byte[] data) {
        // Only the first byte is used, and extra bytes are ignored. An empty array leaves the
        // current value unchanged.
        if (data.length < 1) {
            SpLog.error(logTag, "Invalid Data Length");
            return false;
        }
        groupControlValue = GroupControlValue.fromByte(data[0]);
        return true;
    }

    @Override
    public CharacteristicUuid getCharacteristicUuid() {
        return CharacteristicUuid.GROUP_CONTROL;
    }

    @Override
    public byte[] toByteArray() {
        return new byte[]{groupControlValue.getValue()};
    }

    public void setGroupControlValue(final GroupControlValue groupControlValue) {
        this.groupControlValue = groupControlValue;
    }
}
