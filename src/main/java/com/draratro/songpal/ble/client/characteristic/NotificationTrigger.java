/*
 * Holds one byte for the notification trigger characteristic. parse accepts only a single byte
 * that NotificationTriggerValue recognizes, and toByteArray returns the stored array itself rather
 * than a copy.
 */
package com.draratro.songpal.ble.client.characteristic;

import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.ble.client.param.NotificationTriggerValue;
import com.draratro.songpal.util.SpLog;

import java.util.Arrays;

final public class NotificationTrigger extends Characteristic {

    /**
     * Starts as one zero byte, so toByteArray before any parse or setValue yields {0}.
     */
    private byte[] value = new byte[1];

    private static final String logTag = NotificationTrigger.class.getSimpleName();


    @Override
    public CharacteristicUuid getCharacteristicUuid() {
        return CharacteristicUuid.NOTIFICATION_TRIGGER;
    }

    @Override
    public byte[] toByteArray() {
        return value;
    }

    @Override
    public boolean parse(byte[] dataBytes) {

        if (dataBytes.length != 1) {
            SpLog.error(logTag, "Data length " + dataBytes.length + " is invalid");
            return false;
        }

        // A null result is rejected here and the stored byte is left unchanged.
        NotificationTriggerValue nt = NotificationTriggerValue.fromValue(dataBytes[0]);

        if (nt == null) {
            return false;
        }

        value = Arrays.copyOf(dataBytes, dataBytes.length);
        return true;
    }

    public void setValue(NotificationTriggerValue nt) {
        // Overwrites the byte in the current array in place, so an array already returned by
        // toByteArray changes with it.
        value[0] = nt.getValue(); // no validation check
    }
}
