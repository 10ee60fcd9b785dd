/*
 * Encodes and decodes the group control message. toByteArray writes only the fields that belong to
 * the current control value. parse checks the declared text length against the array size before
 * it changes any field. Control values other than GROUP and JOIN carry nothing after the control
 * byte.
 */
package com.draratro.songpal.ble.client.characteristic;

import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.ble.client.param.GroupControlValue;
import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.Utf8;

import java.io.ByteArrayOutputStream;

/**
 * GROUP_CONTROL_BROADCAST characteristic. The control byte comes first; GROUP adds the number of
 * players and the group id, JOIN adds the confirmation code (each text as a length byte and UTF-8).
 */
public final class GroupControlBroadcast extends Characteristic {

    private static final String logTag = GroupControlBroadcast.class.getSimpleName();

    /**
     * UNKNOWN until set or parsed; for it, toByteArray writes the control byte alone.
     */
    private GroupControlValue groupControlValue = GroupControlValue.UNKNOWN;

    /**
     * Used only with GROUP.
     */
    private int numberOfPlayer = 0;

    private String groupId = "";

    /**
     * Used only with JOIN.
     */
    private String confirmationCode = "";

    @Override
    public CharacteristicUuid getCharacteristicUuid() {
        return CharacteristicUuid.GROUP_CONTROL_BROADCAST;
    }

    @Override
    public byte[] toByteArray() {
        // Example: GROUP with 3 players and group id "ab" gives the control byte, 3, 2, then the
        // two text bytes, 5 bytes in all.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(groupControlValue.getValue());
        if (groupControlValue == GroupControlValue.GROUP) {
            stream.write(ByteDump.toByte(numberOfPlayer));
            writeText(stream, groupId);
        } else if (groupControlValue == GroupControlValue.JOIN) {
            writeText(stream, confirmationCode);
        }
        return stream.toByteArray();
    }

    /**
     * The length byte counts UTF-8 bytes, not characters, so a two-byte character adds 2.
     */
    private static void writeText(ByteArrayOutputStream stream, String text) {
        byte[] bytes = Utf8.encode(text);
        stream.write(ByteDump.toByte(bytes.length));
        stream.write(bytes, 0, bytes.length);
    }

    @Override
    public boolean parse(byte[] data) {
        // An empty array is rejected before the control byte is read.
        if (data.length < 1) {
            SpLog.error(logTag, "Invalid Data Length");
            return false;
        }
        GroupControlValue value = GroupControlValue.fromByte(data[0]);
        try {
            if (value == GroupControlValue.GROUP) {
                // GROUP layout is control byte, players, id length, then id; the array must be
                // exactly 3 plus that length, for example 5 for a 2-byte id.
                int length = ByteDump.toUnsignedInt(data[2]);
                if (data.length != 3 + length) {
                    SpLog.error(logTag, "Invalid Data Length");
                    return false;
                }
                numberOfPlayer = ByteDump.toUnsignedInt(data[1]);
                groupId = Utf8.decode(data, 3, length);
            } else if (value == GroupControlValue.JOIN) {
                // JOIN layout is control byte, code length, then code; a 4-byte code, for example,
                // needs exactly 6 bytes.
                int length = ByteDump.toUnsignedInt(data[1]);
                if (data.length != 2 + length) {
                    SpLog.error(logTag, "Invalid Data Length");
                    return false;
                }
                confirmationCode = Utf8.decode(data, 2, length);
            }
        } catch (IndexOutOfBoundsException e) {
            SpLog.error(logTag, "Invalid Data Length");
            return false;
        }
        // The control value is replaced only after the checks pass; other control values are
        // accepted at any length and leave the earlier numbers and texts in place.
        groupControlValue = value;
        return true;
    }

    public GroupControlValue getGroupControlValue() {
        return groupControlValue;
    }

    public void setGroupControlValue(GroupControlValue groupControlValue) {
        this.groupControlValue = groupControlValue;
    }

    public int getNumberOfPlayer() {
        return numberOfPlayer;
    }

    public void setNumberOfPlayer(int numberOfPlayer) {
        this.numberOfPlayer = numberOfPlayer;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getConfirmationCode() {
        return confirmationCode;
    }

    public void setConfirmationCode(String confirmationCode) {
        this.confirmationCode = confirmationCode;
    }
}
