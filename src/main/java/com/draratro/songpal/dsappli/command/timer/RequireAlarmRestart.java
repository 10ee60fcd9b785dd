/*
 * Builds the alarm restart request for category 3, command 28. Neither field has a setter and
 * setData ignores its input, so every toStream call writes a restart flag of 0 followed by
 * BUZZER's sound source code and a trailing zero.
 */
package com.draratro.songpal.dsappli.command.timer;

import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.param.timer.SoundSource;

import java.io.ByteArrayOutputStream;

public class RequireAlarmRestart extends DsCommand {
    private final String TAG = getClass().getSimpleName();

    private final int REQUEST_RESULT_FLAG_INDEX = 4;
    private int restartFlag;
    private SoundSource soundSource;

    public RequireAlarmRestart() {
        category = 3;
        commandCode = 28;
        restartFlag = 0x00;
        soundSource = SoundSource.BUZZER;
    }

    @Override
    public void setData(byte[] command) {

    }

    @Override
    public ByteArrayOutputStream toStream() {
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        os.write(normalizeCategory(category));
        os.write(encodeCommand(category, commandCode));
        os.write(2);
        os.write(restartFlag);
        os.write(soundSource.getCode());
        os.write(0);

        return os;
    }
}
