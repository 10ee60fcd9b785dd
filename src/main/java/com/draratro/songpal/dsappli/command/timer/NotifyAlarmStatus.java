/*
 * Carries an alarm status notification (category 3, command 27) with three fields: state, sound
 * source and volume. setData reads them from offsets 3, 4 and 5. toStream writes them at those
 * same offsets, after the category, command and length bytes, so a parsed frame serialises back to
 * the same layout.
 */
package com.draratro.songpal.dsappli.command.timer;

import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.param.timer.SoundSource;

import java.io.ByteArrayOutputStream;

public class NotifyAlarmStatus extends DsCommand {
    private final String TAG = getClass().getSimpleName();

    private final int ALARM_STATUS_INDEX = 3;
    private final int SOUND_SOURCE_INDEX = 4;
    private final int VOLUME_INDEX = 5;

    private int alarmState;
    private SoundSource soundSource;
    private int volume;

    public NotifyAlarmStatus() {
        category = 3;
        commandCode = 27;
        alarmState = 0x00;
        soundSource = SoundSource.BUZZER;
        volume = 0;
    }

    @Override
    public void setData(byte[] command) {
        // Reads up to offset 5, so the frame needs at least six bytes or
        // ArrayIndexOutOfBoundsException is thrown.
        alarmState = toUnsigned(command[ALARM_STATUS_INDEX]);
        soundSource = SoundSource.fromValue(command[SOUND_SOURCE_INDEX]);
        // An unrecognised source byte falls back to BUZZER, the constructor default, so
        // soundSource is never UNKNOWN after setData.
        if (soundSource == SoundSource.UNKNOWN) {
            soundSource = SoundSource.BUZZER;
        }
        volume = toUnsigned(command[VOLUME_INDEX]);
    }

    @Override
    public ByteArrayOutputStream toStream() {
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        os.write(normalizeCategory(category));
        os.write(encodeCommand(category, commandCode));
        // The length byte 4 counts state, source code, volume and the trailing zero.
        os.write(4);
        os.write(alarmState);
        os.write(soundSource.getCode());
        os.write(volume);
        os.write(0);

        return os;
    }
}
