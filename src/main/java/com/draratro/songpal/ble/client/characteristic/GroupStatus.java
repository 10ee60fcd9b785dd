/*
 * Decodes a two-byte status report into a GroupStatusValue and a GroupStatusResult, which callers
 * read through the getters. Both fields start as UNKNOWN until a parse succeeds. toByteArray
 * writes them back in the same order, with the value byte first and the result byte second.
 */
package com.draratro.songpal.ble.client.characteristic;

import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.ble.client.param.GroupStatusResult;
import com.draratro.songpal.ble.client.param.GroupStatusValue;
import com.draratro.songpal.util.SpLog;

/**
 * GROUP_STATUS characteristic
 */
public final class GroupStatus extends Characteristic {

    private static final String logTag = GroupStatus.class.getSimpleName();

    private GroupStatusValue groupStatusValue;
    private GroupStatusResult groupStatusResult;

    public GroupStatus() {
        groupStatusValue = GroupStatusValue.UNKNOWN;
        groupStatusResult = GroupStatusResult.UNKNOWN;
    }

    @Override
    public byte[] toByteArray() {
        return new byte[]{groupStatusValue.getValue(), groupStatusResult.getValue()};
    }

    @Override
    public boolean parse(byte[] data) {
        // Both bytes are required, so a shorter array leaves both fields as they were instead of
        // updating only one. Bytes past the second are ignored.
        if (data.length < 2) {
            SpLog.error(logTag, "Invalid Data Length");
            return false;
        }
        groupStatusValue = GroupStatusValue.fromByte(data[0]);
        groupStatusResult = GroupStatusResult.fromByte(data[1]);
        return true;
    }

    @Override
    public CharacteristicUuid getCharacteristicUuid() {
        return CharacteristicUuid.GROUP_STATUS;
    }

    public GroupStatusResult getGroupStatusResult() {
        return groupStatusResult;
    }

    public GroupStatusValue getGroupStatusValue() {
        return groupStatusValue;
    }
}
