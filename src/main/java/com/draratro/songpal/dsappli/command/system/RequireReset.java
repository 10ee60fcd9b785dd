/*
 * Builds the category 0x02, command 0x03 frame: the normalized category, the encoded command and a
 * length byte of 0, with no payload. setData ignores any input.
 */
package com.draratro.songpal.dsappli.command.system;

import com.draratro.songpal.dsappli.command.DsCommand;

import java.io.ByteArrayOutputStream;

public class RequireReset extends DsCommand {
    public RequireReset(){
        category    = 0x02;
        commandCode = 0x03;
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
        os.write(0x00);
        return os;
    }
}
