/*
 * Builds the alarm start request for category 3, command 21. setData ignores its input and there
 * is no setter, so each toStream call writes a start flag of 0 followed by UNKNOWN's sound source
 * code. The restart request, by contrast, defaults to BUZZER.
 */
package com.draratro.songpal.dsappli.command.timer;

import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.param.timer.SoundSource;

import java.io.ByteArrayOutputStream;

public class RequireAlarmStart extends DsCommand {
    private final String TAG = getClass().getSimpleName();

    private final int REQUEST_RESULT_FLAG_INDEX = 4;
    private int startFlag;
    private SoundSource  soundSource;

    public RequireAlarmStart() {
        category = 3;
        commandCode = 21;
        startFlag = 0x00;
        soundSource = SoundSource.UNKNOWN;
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
        os.write(startFlag);
        os.write(soundSource.getCode());
        os.write(0);

        return os;
    }
}
