/*
 * Carries a test tone playback trigger as one byte that maps to a
 * SshAcsTestTonePlaybackTriggerValue constant. parse checks the length, converts the byte with
 * fromValue and rejects OUT_OF_RANGE before storing, so a failed parse leaves the previous value
 * in place. toByteArray writes the stored constant's byte and logs a hex dump of it.
 */
package com.draratro.songpal.ble.client.characteristic;

import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.ble.client.param.SshAcsTestTonePlaybackTriggerValue;
import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.SpLog;

public class SshAcsTestTonePlaybackTrigger extends Characteristic {

    /**
     * Starts as OUT_OF_RANGE, so serializing before parse or setValue sends that constant's byte.
     */
    private SshAcsTestTonePlaybackTriggerValue value = SshAcsTestTonePlaybackTriggerValue.OUT_OF_RANGE;

    @Override
    public CharacteristicUuid getCharacteristicUuid() {
        return CharacteristicUuid.SSH_ACS_TEST_TONE_PLAYBACK_TRIGGER;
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
        // Any length but one, including an empty array, is refused without touching value.
        if (byteArray.length != 1) {
            SpLog.error(TAG, "Invalid Data Length");
            return false;
        }

        final SshAcsTestTonePlaybackTriggerValue testTonePlaybackTriggerValue = SshAcsTestTonePlaybackTriggerValue.fromValue(byteArray[0]);
        if (testTonePlaybackTriggerValue == SshAcsTestTonePlaybackTriggerValue.OUT_OF_RANGE) {
            SpLog.error(TAG, "Invalid SshAcsTestTonePlaybackTriggerValue !");
            return false;
        }
        this.value = testTonePlaybackTriggerValue;
        return true;
    }

    public SshAcsTestTonePlaybackTriggerValue getValue() {
        return value;
    }

    public void setValue(SshAcsTestTonePlaybackTriggerValue value) {
        this.value = value;
    }

    private static final String TAG = SshAcsTestTonePlaybackTrigger.class.getSimpleName();
}
