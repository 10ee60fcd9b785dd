/*
 * Wraps a single-byte registration status. parse accepts exactly one byte and stores its mapped
 * enum value, toByteArray writes that value back as one byte, and setStatus replaces it directly.
 */
package com.draratro.songpal.ble.client.characteristic;

import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.ble.client.param.SeedsSigningAndDeviceRegistrationStatusValue;
import com.draratro.songpal.util.SpLog;

final public class SeedsSigningAndDeviceRegistrationStatus extends Characteristic {

    /**
     * Stays UNKNOWN until a status is parsed or set, so toByteArray before then encodes UNKNOWN.
     */
    private SeedsSigningAndDeviceRegistrationStatusValue status = SeedsSigningAndDeviceRegistrationStatusValue.UNKNOWN;

    private static final String logTag = SeedsSigningAndDeviceRegistrationStatus.class.getSimpleName();

    @Override
    public CharacteristicUuid getCharacteristicUuid() {
        return CharacteristicUuid.SEEDS_SIGNING_AND_DEVICE_REGISTRATION_STATUS;
    }

    @Override
    public byte[] toByteArray() {
        return new byte[]{status.getValue()};
    }

    @Override
    public boolean parse(byte[] dataBytes) {
        if (dataBytes.length != 1) {
            SpLog.error(logTag, "Data length " + dataBytes.length + " is invalid");
            return false;
        }

        // No value is rejected after the length check; whatever fromValue returns is stored and
        // parse returns true.
        status = SeedsSigningAndDeviceRegistrationStatusValue.fromValue(dataBytes[0]);

        return true;
    }

    public SeedsSigningAndDeviceRegistrationStatusValue getStatus() {
        return status;
    }

    public void setStatus(SeedsSigningAndDeviceRegistrationStatusValue status) {
        this.status = status;
    }
}
