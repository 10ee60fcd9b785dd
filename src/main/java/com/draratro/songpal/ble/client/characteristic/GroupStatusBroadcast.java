/*
 * Holds the three-byte group status broadcast value: status, result and player count. parse
 * decodes it into the three fields, and toByteArray encodes them back in the same byte order. The
 * fields start as UNKNOWN, UNKNOWN and 0 until a parse succeeds, and the getters read them.
 */
package com.draratro.songpal.ble.client.characteristic;

import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.ble.client.param.GroupStatusBroadcastValue;
import com.draratro.songpal.ble.client.param.GroupStatusResult;
import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.SpLog;

/**
 * GROUP_STATUS_BROADCAST characteristic: status byte, result byte, number of players.
 */
public final class GroupStatusBroadcast extends Characteristic {

    private static final String logTag = GroupStatusBroadcast.class.getSimpleName();

    private GroupStatusBroadcastValue groupStatusBroadcastValue = GroupStatusBroadcastValue.UNKNOWN;

    private GroupStatusResult groupStatusResult = GroupStatusResult.UNKNOWN;

    private int numberOfPlayer = 0;

    @Override
    public CharacteristicUuid getCharacteristicUuid() {
        return CharacteristicUuid.GROUP_STATUS_BROADCAST;
    }

    @Override
    public byte[] toByteArray() {
        return new byte[]{groupStatusBroadcastValue.getValue(), groupStatusResult.getValue(),
                ByteDump.toByte(numberOfPlayer)};
    }

    @Override
    public boolean parse(byte[] data) {
        // Any length other than exactly 3 is refused before a field is touched, so a failed parse
        // keeps the previous values. A null array throws instead of returning false.
        if (data.length != 3) {
            SpLog.error(logTag, "Invalid Data Length");
            return false;
        }
        // A code that GroupStatusBroadcastValue does not list, such as 0x07, becomes UNKNOWN
        // rather than failing the parse.
        groupStatusBroadcastValue = GroupStatusBroadcastValue.fromByte(data[0]);
        groupStatusResult = GroupStatusResult.fromByte(data[1]);
        numberOfPlayer = ByteDump.toUnsignedInt(data[2]);
        return true;
    }

    public GroupStatusBroadcastValue getGroupStatusBroadcastValue() {
        return groupStatusBroadcastValue;
    }

    public GroupStatusResult getGroupStatusResult() {
        return groupStatusResult;
    }

    public int getNumberOfPlayer() {
        return numberOfPlayer;
    }
}
