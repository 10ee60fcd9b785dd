/*
 * Holds the end flag of an alarm-end notification (category 3, command 23). setData takes the flag
 * from offset 4 of a received frame, and toStream writes it back after a length byte of 2 and
 * before a trailing zero.
 */
package com.draratro.songpal.dsappli.command.timer;

import com.draratro.songpal.dsappli.command.DsCommand;

import java.io.ByteArrayOutputStream;

public class NotifyAlarmEnd extends DsCommand {
    private final String TAG = getClass().getSimpleName();

    private final int END_FLAG_INDEX = 4;
    private int endFlag;

    public NotifyAlarmEnd() {
        category = 3;
        commandCode = 23;
        endFlag = 0;
    }

    @Override
    public void setData(byte[] command) {
        // Reads offset 4, so the frame needs at least five bytes or the array access throws.
        endFlag = toUnsigned(command[END_FLAG_INDEX]);
    }

    @Override
    public ByteArrayOutputStream toStream() {
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        os.write(normalizeCategory(category));
        os.write(encodeCommand(category, commandCode));
        os.write(2);
        os.write(endFlag);
        os.write(0);

        return os;
    }
}
