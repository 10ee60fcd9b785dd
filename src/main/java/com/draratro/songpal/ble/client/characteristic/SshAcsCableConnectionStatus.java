/*
 * Carries the cable connection status as one byte. parse accepts exactly one recognized byte,
 * toByteArray logs and returns the current status byte, and getStatus/setStatus expose the status
 * directly.
 */
package com.draratro.songpal.ble.client.characteristic;

import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.ble.client.param.SshAcsCableConnectionStatusValue;
import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

public class SshAcsCableConnectionStatus extends Characteristic {

    private static final String logTag = SshAcsCableConnectionStatus.class.getSimpleName();

    /**
     * Stays OUT_OF_RANGE until a valid parse or setStatus.
     */
    private SshAcsCableConnectionStatusValue status = SshAcsCableConnectionStatusValue.OUT_OF_RANGE;

    @Override
    public CharacteristicUuid getCharacteristicUuid() {
        return CharacteristicUuid.SSH_ACS_CABLE_CONNECTION_STATUS;
    }

    @Override
    public byte[] toByteArray() {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        // write(int) keeps only the low eight bits of the value.
        o.write(status.getValue());

        // toByteArray is called twice here, producing one array for the log and a separate one for
        // the caller.
        SpLog.debug(logTag, "ByteArray : " + ByteDump.dump(o.toByteArray(), ' '));
        return o.toByteArray();
    }

    @Override
    public boolean parse(byte[] dataBytes) {
        if (dataBytes.length != 1) {
            SpLog.error(logTag, "Invalid Data Length");
            return false;
        }

        SshAcsCableConnectionStatusValue status = SshAcsCableConnectionStatusValue.fromValue(dataBytes[0]);

        // An unrecognized byte is rejected and the previous status is kept.
        if (status == SshAcsCableConnectionStatusValue.OUT_OF_RANGE) {
            SpLog.error(logTag, "Invalid SshAcsCableConnectionStatusValue !");
            return false;
        }

        this.status = status;
        return true;
    }

    public SshAcsCableConnectionStatusValue getStatus() {
        return status;
    }

    public void setStatus(SshAcsCableConnectionStatusValue status) {
        this.status = status;
    }
}
