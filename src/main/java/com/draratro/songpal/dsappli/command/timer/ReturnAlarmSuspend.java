/*
 * Decodes an alarm suspend reply for category 3, command 27 into a result code plus suspend and
 * resume values, read from offsets 3, 4 and 5. toStream builds no frame and returns null.
 */
package com.draratro.songpal.dsappli.command.timer;

import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.param.ResultCode;

import java.io.ByteArrayOutputStream;

public class ReturnAlarmSuspend extends DsCommand {
    private final String TAG = getClass().getSimpleName();

    private final int REQUEST_RESULT_INDEX = 3;
    private final int ALARM_SUSPEND_VALUE_INDEX = 4;
    private final int ALARM_RESUME_VALUE_INDEX = 5;

    private ResultCode resultCode;
    private int suspendValue;
    private int resumeValue;

    public ReturnAlarmSuspend() {
        category = 3;
        commandCode = 27;
        resultCode = ResultCode.ERROR_ANY_OTHER_MESSAGE_INFORMATION_BY_ACC;
        suspendValue = 0;
        resumeValue = 0;
    }

    @Override
    public void setData(byte[] command) {
        // If the frame is shorter than six bytes, the read at offset 5 throws after resultCode and
        // suspendValue have already been overwritten.
        resultCode = ResultCode.fromValue(command[REQUEST_RESULT_INDEX]);
        suspendValue = toUnsigned(command[ALARM_SUSPEND_VALUE_INDEX]);
        resumeValue = toUnsigned(command[ALARM_RESUME_VALUE_INDEX]);
    }

    @Override
    public ByteArrayOutputStream toStream() {
        return null;
    }
}
