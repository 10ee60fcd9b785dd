/*
 * Builds the category 0x02, command 0x07 request as four bytes: the normalized category, the
 * encoded command, a length of 1, and one payload byte of 0x00. setData does nothing with what it
 * is given.
 */
package com.draratro.songpal.dsappli.command.system;

import com.draratro.songpal.dsappli.command.DsCommand;

import java.io.ByteArrayOutputStream;

public class GetIlluminationList extends DsCommand{
    public GetIlluminationList(){
        category    = 0x02;
        commandCode = 0x07;
    }

    @Override
    public void setData(byte[] data) {
        // Nothing to do.
    }

    @Override
    public ByteArrayOutputStream toStream() {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        os.write(normalizeCategory(category));
        os.write(encodeCommand(category, commandCode));
        os.write(0x01);
        os.write(0x00);
        return os;
    }
}
