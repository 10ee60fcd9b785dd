/*
 * Holds one status value from an alarm status change notification (category 3, command 20).
 * setData reads the value from offset 4 and getStatusValue exposes it; toStream writes it after a
 * length byte of 2, followed by a trailing zero.
 */
package com.draratro.songpal.dsappli.command.timer;

import com.draratro.songpal.dsappli.command.DsCommand;

import java.io.ByteArrayOutputStream;

public class NotifyAlarmStatusChange extends DsCommand {
    private final String TAG = getClass().getSimpleName();

    private final int END_FLAG_INDEX = 4;
    private int statusValue;

    public NotifyAlarmStatusChange() {
        category = 3;
        commandCode = 20;
        statusValue = 0;
    }

    @Override
    public void setData(byte[] command) {
        // Reads offset 4, so the frame needs at least five bytes or the array access throws.
        statusValue = toUnsigned(command[END_FLAG_INDEX]);
    }

    @Override
    public ByteArrayOutputStream toStream() {
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        os.write(normalizeCategory(category));
        os.write(encodeCommand(category, commandCode));
        os.write(2);
        os.write(statusValue);
        os.write(0);

        return os;
    }

    public int getStatusValue() {
        return statusValue;
    }
}
