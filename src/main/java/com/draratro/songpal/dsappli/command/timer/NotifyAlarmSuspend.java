/*
 * Keeps the suspend and resume values of an alarm suspend notification (category 3, command 25).
 * setData reads them from offsets 4 and 5. toStream writes them back after a length byte of 3,
 * which counts the two values and the trailing zero.
 */
package com.draratro.songpal.dsappli.command.timer;

import com.draratro.songpal.dsappli.command.DsCommand;

import java.io.ByteArrayOutputStream;

public class NotifyAlarmSuspend extends DsCommand {
    private final String TAG = getClass().getSimpleName();

    private final int ALARM_SUSPEND_VALUE_INDEX = 4;
    private final int ALARM_RESUME_VALUE_INDEX = 5;

    private int suspendValue;
    private int resumeValue;

    public NotifyAlarmSuspend() {
        category = 3;
        commandCode = 25;
        suspendValue = 0;
        resumeValue = 0;
    }

    @Override
    public void setData(byte[] command) {
        // The frame must hold at least six bytes; each value is passed through toUnsigned before
        // it is stored.
        suspendValue = toUnsigned(command[ALARM_SUSPEND_VALUE_INDEX]);
        resumeValue = toUnsigned(command[ALARM_RESUME_VALUE_INDEX]);
    }

    @Override
    public ByteArrayOutputStream toStream() {
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        os.write(normalizeCategory(category));
        os.write(encodeCommand(category, commandCode));
        os.write(3);
        os.write(suspendValue);
        os.write(resumeValue);
        os.write(0);

        return os;
    }
}
