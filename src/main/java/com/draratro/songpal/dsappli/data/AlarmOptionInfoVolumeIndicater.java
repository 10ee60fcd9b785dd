/*
 * Maps an alarm sound-source flag byte to sourceType and back. The flags are 0x01, 0x02, 0x04 and
 * 0x08, giving 0..3. toBytes writes only the flag plus three reserved zeros; presetNumber and
 * spare are never sent. The starting value 4 is outside 0..3 and encodes as 0x01, like an unknown
 * flag.
 */
package com.draratro.songpal.dsappli.data;

import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

public class AlarmOptionInfoVolumeIndicater implements AlarmOptionInfo {

    private final int reserved; // reserved
    private final String logTag = getClass().getSimpleName();

    private int sourceType; // 0..3 for record bytes 0x01, 0x02, 0x04, 0x08
    private int spare;
    private int presetNumber;

    public AlarmOptionInfoVolumeIndicater() {
        reserved = 0;
        sourceType = 4;
        spare = 0;
        presetNumber = 0;
    }

    @Override
    public void parseBytes(byte[] bytes) {
        switch (bytes[0]) {
            case (byte) 0x01:
                sourceType = 0;
                break;
            case (byte) 0x02:
                sourceType = 1;
                break;
            case (byte) 0x08:
                sourceType = 3;
                break;
            // For flag 0x04, byte 1 only decides whether a warning is logged, and presetNumber
            // always ends as unsigned byte 2.
            case (byte) 0x04:
                sourceType = 2;
                switch (bytes[1]) {
                    case (byte) 0x01:
                        presetNumber = 0;
                        break;
                    case (byte) 0x02:
                        presetNumber = 1;
                        break;
                    case (byte) 0x04:
                        presetNumber = 2;
                        break;
                    default:
                        SpLog.warn(logTag, "registAccAlarmInformation() unknown tuner band");
                        break;
                }
                // Unsigned, so 0x85 gives 133.
                presetNumber = bytes[2] & 0xff;
                break;
            default:
                // An unknown flag falls back to 0, so toBytes later sends 0x01.
                sourceType = 0;
                SpLog.warn(logTag, "registAccAlarmInformation() unknown sound source data");
                break;
        }
    }

    @Override
    public byte[] toBytes() {
        ByteArrayOutputStream option = new ByteArrayOutputStream();

        // Inverse of parseBytes: sourceType 2 gives 0x04, and 3 gives 0x08.
        if (sourceType == 0) {
            option.write(0x01);
        } else if (sourceType == 1) {
            option.write(0x02);
        } else if (sourceType == 2) {
            option.write(0x04);
        } else if (sourceType == 3) {
            option.write(0x08);
        } else {
            option.write(0x01);
        }

        option.write(reserved);
        option.write(reserved);
        option.write(reserved);

        return option.toByteArray();
    }
}
