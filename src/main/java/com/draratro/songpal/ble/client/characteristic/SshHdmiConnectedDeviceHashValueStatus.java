/*
 * Exchanges the hash value status of the HDMI connected device as a frame of 2 or 6 bytes. Byte 0
 * is the status, byte 1 a version, and bytes 2 to 5 an int hash that is only allowed when the
 * status is SUCCESSFULLY. parse validates in that order and stops after byte 1 for a 2-byte frame.
 * toByteArray mirrors this, adding the hash bytes only when the status is SUCCESSFULLY and a hash
 * is set.
 */
package com.draratro.songpal.ble.client.characteristic;

import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.ble.client.param.SshHdmiConnectedDeviceHashValueStatusValue;
import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

public final class SshHdmiConnectedDeviceHashValueStatus extends Characteristic {

    private SshHdmiConnectedDeviceHashValueStatusValue status = SshHdmiConnectedDeviceHashValueStatusValue.OUT_OF_RANGE;
    /**
     * Set only by parse, since there is no setter, so a built frame sends 0 unless a frame was
     * parsed first.
     */
    private int version = 0;
    /**
     * Null means no hash; toByteArray then writes just the two header bytes.
     */
    private Integer hashValue;

    @Override
    public CharacteristicUuid getCharacteristicUuid() {
        return CharacteristicUuid.SSH_HDMI_CONNECTED_DEVICE_HASH_VALUE_STATUS;
    }

    @Override
    public byte[] toByteArray() {
        final ByteArrayOutputStream bao = new ByteArrayOutputStream();
        bao.write(status.getValue());
        // Only the low 8 bits of version are written.
        bao.write(version);
        if (status == SshHdmiConnectedDeviceHashValueStatusValue.SUCCESSFULLY) {
            if (hashValue != null) {
                final byte[] expectedValue = ByteDump.intToFourBytes(hashValue);
                bao.write(expectedValue, 0, expectedValue.length);
            }
        }
        SpLog.debug(TAG, "ByteArray : " + ByteDump.dump(bao.toByteArray(), ' '));

        return bao.toByteArray();
    }

    @Override
    public boolean parse(byte[] byteArray) {
        // Lengths 3 to 5 are refused too, since the hash is read only from a full 6-byte frame.
        if (byteArray.length != 2 && byteArray.length != 6) {
            SpLog.error(TAG, "Invalid Data Length");
            return false;
        }

        final SshHdmiConnectedDeviceHashValueStatusValue statusValue = SshHdmiConnectedDeviceHashValueStatusValue.fromValue(byteArray[0]);
        if (statusValue == SshHdmiConnectedDeviceHashValueStatusValue.OUT_OF_RANGE) {
            SpLog.error(TAG, "Invalid SshHdmiConnectedDeviceHashValueStatusValue");
            return false;
        }
        this.status = statusValue;

        final int version = ByteDump.toUnsignedInt(byteArray[1]);
        if (version < 0 || 255 < version) {
            SpLog.error(TAG, "Invalid Ssh Version");
            return false;
        }
        this.version = version;

        if (byteArray.length == 2) {
            return true;
        }

        if (statusValue != SshHdmiConnectedDeviceHashValueStatusValue.SUCCESSFULLY) {
            SpLog.error(TAG, "SshHdmiConnectedDeviceHashValueStatusValue is not SUCCESSFULLY. But it contains Connected Device's Hash Value !");
            return false;
        }

        // Reads the hash starting at offset 2, which leaves exactly four bytes in a 6-byte frame.
        this.hashValue = ByteDump.readInt(byteArray, 2);
        return true;
    }

    public Integer getHashValue() {
        return hashValue;
    }

    public SshHdmiConnectedDeviceHashValueStatusValue getStatus() {
        return status;
    }

    public void setHashValue(Integer hashValue) {
        this.hashValue = hashValue;
    }

    public void setStatus(SshHdmiConnectedDeviceHashValueStatusValue status) {
        this.status = status;
    }

    private static final String TAG = SshHdmiConnectedDeviceHashValueStatus.class.getSimpleName();
}
