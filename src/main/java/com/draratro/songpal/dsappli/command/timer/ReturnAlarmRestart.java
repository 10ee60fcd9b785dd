/*
 * Holds the result code of an alarm restart reply (category 3, command 29). setData decodes the
 * code with ResultCode.fromValue, and toStream writes its value after a length byte of 1, with no
 * trailing zero.
 */
package com.draratro.songpal.dsappli.command.timer;

import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.param.ResultCode;

import java.io.ByteArrayOutputStream;

public class ReturnAlarmRestart extends DsCommand {
    private final String TAG = getClass().getSimpleName();

    /**
     * The result code comes from offset 3, so the frame needs at least 4 bytes.
     */
    private final int REQUEST_RESULT_INDEX = 3;
    private ResultCode resultCode;

    public ReturnAlarmRestart() {
        category = 3;
        commandCode = 29;
        // Until setData runs, toStream reports this error code rather than a success.
        resultCode = ResultCode.ERROR_ANY_OTHER_MESSAGE_INFORMATION_BY_ACC;
    }

    @Override
    public void setData(byte[] command) {
        resultCode = ResultCode.fromValue(command[REQUEST_RESULT_INDEX]);
    }

    @Override
    public ByteArrayOutputStream toStream() {
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        os.write(normalizeCategory(category));
        os.write(encodeCommand(category, commandCode));
        os.write(1);
        os.write(resultCode.getValue());

        return os;
    }
}
