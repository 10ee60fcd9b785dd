/*
 * Carries a two-byte MTU value that is range-checked on parse and encoded with ByteDump on output.
 * mtu starts at 0, and only parse sets it.
 */
package com.draratro.songpal.ble.client.characteristic;

import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.SpLog;

public class OptimalMtu extends Characteristic {

    private int mtu;

    private static final String logTag = OptimalMtu.class.getSimpleName();

    @Override
    public CharacteristicUuid getCharacteristicUuid() {
        return CharacteristicUuid.OPTIMAL_MTU;
    }

    @Override
    public byte[] toByteArray() {
        byte[] byteArray = ByteDump.intToTwoBytes(this.mtu);
        SpLog.debug(logTag, "ByteArray : " + ByteDump.dump(byteArray, ' '));
        return byteArray;
    }

    @Override
    public boolean parse(byte[] dataBytes) {

        if (dataBytes.length != 2) {
            SpLog.error(logTag, "Invalid Data Length");
            return false;
        }

        int parsed = ByteDump.toUnsignedInt16(dataBytes[0], dataBytes[1]);

        // Bounds are inclusive, so 23 and 512 pass, while 22 or 513 are rejected and mtu keeps its
        // previous value.
        if (!(23 <= parsed && 512 >= parsed)) {
            SpLog.error(logTag, "Invalid MTU: " + parsed);
            return false;
        }

        mtu = parsed;
        return true;
    }

}
