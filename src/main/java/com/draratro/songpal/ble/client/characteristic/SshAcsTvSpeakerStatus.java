/*
 * Represents the TV speaker status as one byte decoded into a SshAcsTvSpeakerStatusValue. parse
 * accepts only a one-byte payload whose value maps to a constant other than OUT_OF_RANGE, and
 * toByteArray turns the stored constant back into one logged byte.
 */
package com.draratro.songpal.ble.client.characteristic;

import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.ble.client.param.SshAcsTvSpeakerStatusValue;
import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.SpLog;

public class SshAcsTvSpeakerStatus extends Characteristic {

    /**
     * Stays OUT_OF_RANGE until a parse succeeds or setValue is called.
     */
    private SshAcsTvSpeakerStatusValue value = SshAcsTvSpeakerStatusValue.OUT_OF_RANGE;

    @Override
    public CharacteristicUuid getCharacteristicUuid() {
        return CharacteristicUuid.SSH_ACS_TV_SPEAKER_STATUS;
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
        // Empty or multi-byte payloads fail before any decoding, keeping the current value.
        if (byteArray.length != 1) {
            SpLog.error(TAG, "Invalid Data Length");
            return false;
        }

        // fromValue decides which raw bytes count as valid; only its OUT_OF_RANGE result is
        // refused here.
        final SshAcsTvSpeakerStatusValue tvSpeakerStatusValue = SshAcsTvSpeakerStatusValue.fromValue(byteArray[0]);
        if (tvSpeakerStatusValue == SshAcsTvSpeakerStatusValue.OUT_OF_RANGE) {
            SpLog.error(TAG, "Invalid SshAcsTvSpeakerStatusValue !");
            return false;
        }
        this.value = tvSpeakerStatusValue;
        return true;
    }

    public SshAcsTvSpeakerStatusValue getValue() {
        return value;
    }

    public void setValue(SshAcsTvSpeakerStatusValue value) {
        this.value = value;
    }

    private static final String TAG = SshAcsTvSpeakerStatus.class.getSimpleName();
}
