/*
 * Carries a launch TV function trigger as one byte mapped to a SshLaunchTvFunctionTriggerValue
 * constant. parse refuses lengths other than one and bytes that map to OUT_OF_RANGE, leaving value
 * as it was. toByteArray sends the constant's byte and logs its hex dump.
 */
package com.draratro.songpal.ble.client.characteristic;

import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.ble.client.param.SshLaunchTvFunctionTriggerValue;
import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.SpLog;

public class SshLaunchTvFunctionTrigger extends Characteristic {

    /**
     * Until parse or setValue runs, toByteArray sends the OUT_OF_RANGE constant's byte.
     */
    private SshLaunchTvFunctionTriggerValue value = SshLaunchTvFunctionTriggerValue.OUT_OF_RANGE;

    @Override
    public CharacteristicUuid getCharacteristicUuid() {
        return CharacteristicUuid.SSH_LAUNCH_TV_FUNCTION;
    }

    @Override
    public byte[] toByteArray() {
        final byte[] data = new byte[] {
                value.getValue(),
        };
        SpLog.debug(TAG, "ByteArray : " + ByteDump.dump(data, ' '));
        return data;
    }

    @Override
    public boolean parse(byte[] byteArray) {
        if (byteArray.length != 1) {
            SpLog.error(TAG, "Invalid Data Length");
            return false;
        }

        // The enum's fromValue decides which bytes are valid; this class only rejects the
        // OUT_OF_RANGE result.
        final SshLaunchTvFunctionTriggerValue launchTvFunctionTriggerValue = SshLaunchTvFunctionTriggerValue.fromValue(byteArray[0]);
        if (launchTvFunctionTriggerValue == SshLaunchTvFunctionTriggerValue.OUT_OF_RANGE) {
            SpLog.error(TAG, "Invalid SshLaunchTvFunctionTriggerValue !");
            return false;
        }
        this.value = launchTvFunctionTriggerValue;
        return true;
    }

    public SshLaunchTvFunctionTriggerValue getValue() {
        return value;
    }

    public void setValue(SshLaunchTvFunctionTriggerValue value) {
        this.value = value;
    }

    private static final String TAG = SshLaunchTvFunctionTrigger.class.getSimpleName();
}
