/*
 * Keeps the setup completion flag as one SetupCompletionFlag, sent as a single byte. parse only
 * replaces it with a one-byte input that decodes to a known constant.
 */
package com.draratro.songpal.ble.client.characteristic;

import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.ble.client.param.SetupCompletionFlag;
import com.draratro.songpal.util.SpLog;

public final class SshSetupCompletionFlag extends Characteristic{

    private static final String TAG = SshSetupCompletionFlag.class.getSimpleName();

    // [0][byte]
    private SetupCompletionFlag value = SetupCompletionFlag.OUT_OF_RANGE;


    @Override
    public CharacteristicUuid getCharacteristicUuid() {
       return CharacteristicUuid.SSH_SETUP_COMPLETION_FLAG;
    }

    @Override
    public byte[] toByteArray() {
        byte[] data = new byte[1];
        // Sends the byte of OUT_OF_RANGE until setValue or a successful parse changes the flag.
        data[0] = value.getValue();
        return data;
    }

    @Override
    public boolean parse(byte[] data) {

        // A bad length is logged only as a warning but still fails the parse.
        if (data.length != 1) {
            SpLog.warn(TAG, "Invalid data length !");
            return false;
        }

        // The flag is decoded once and stored only after the OUT_OF_RANGE check, so a rejected
        // byte keeps the earlier value.
        SetupCompletionFlag flag = SetupCompletionFlag.fromValue(data[0]);
        if (flag == SetupCompletionFlag.OUT_OF_RANGE) {
            SpLog.warn(TAG, "Invalid flag value !");
            return false;
        }

        this.value = flag;
        return true;
    }

    public SetupCompletionFlag getValue() {
        return value;
    }

    /**
     * Set to update the data
     *
     * @param value flag value
     */
    public void setValue(final SetupCompletionFlag value) {
        this.value = value;
    }
}
