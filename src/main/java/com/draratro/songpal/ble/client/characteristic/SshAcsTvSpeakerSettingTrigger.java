/*
 * Wraps the TV speaker setting trigger as a single byte tied to a
 * SshAcsTvSpeakerSettingTriggerValue constant. toByteArray emits that constant's byte and logs a
 * dump. parse demands exactly one byte, maps it with fromValue and stores the result only if it is
 * not OUT_OF_RANGE.
 */
package com.draratro.songpal.ble.client.characteristic;

import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.ble.client.param.SshAcsTvSpeakerSettingTriggerValue;
import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.SpLog;

public class SshAcsTvSpeakerSettingTrigger extends Characteristic {

    /**
     * OUT_OF_RANGE is the initial value, so a frame built before parse or setValue carries that
     * constant's byte.
     */
    private SshAcsTvSpeakerSettingTriggerValue value = SshAcsTvSpeakerSettingTriggerValue.OUT_OF_RANGE;

    @Override
    public CharacteristicUuid getCharacteristicUuid() {
        return CharacteristicUuid.SSH_ACS_TV_SPEAKER_SETTING_TRIGGER;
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

        final SshAcsTvSpeakerSettingTriggerValue tvSpeakerSettingTriggerValue = SshAcsTvSpeakerSettingTriggerValue.fromValue(byteArray[0]);
        // Rejected bytes leave the stored value unchanged, and false tells the caller nothing was
        // applied.
        if (tvSpeakerSettingTriggerValue == SshAcsTvSpeakerSettingTriggerValue.OUT_OF_RANGE) {
            SpLog.error(TAG, "Invalid SshAcsTvSpeakerSettingTriggerValue !");
            return false;
        }
        this.value = tvSpeakerSettingTriggerValue;
        return true;
    }

    public SshAcsTvSpeakerSettingTriggerValue getValue() {
        return value;
    }

    public void setValue(SshAcsTvSpeakerSettingTriggerValue value) {
        this.value = value;
    }

    private static final String TAG = SshAcsTvSpeakerSettingTrigger.class.getSimpleName();
}
