/*
 * Builds the fixed request frame for category 3, command 10: the normalized category byte, the
 * encoded command byte, a length byte of 1 and one trailing zero.
 */
package com.draratro.songpal.dsappli.command.timer;

import com.draratro.songpal.dsappli.command.DsCommand;

import java.io.ByteArrayOutputStream;

public class GetClockOption extends DsCommand {

    public GetClockOption() {
        category = 3;
        commandCode = 10;
    }

    @Override
    public void setData(byte[] command) {
    }

    @Override
    public ByteArrayOutputStream toStream() {
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        os.write(normalizeCategory(category));
        os.write(encodeCommand(category, commandCode));
        os.write(1);
        os.write(0);

        return os;
    }
}
