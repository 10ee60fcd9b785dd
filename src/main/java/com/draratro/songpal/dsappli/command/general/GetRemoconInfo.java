/*
 * Serializes a remote controller info query as the category byte, encoded command byte, payload
 * length 1 and one zero byte. setData ignores incoming bytes, so every instance produces the same
 * four bytes.
 */
package com.draratro.songpal.dsappli.command.general;

import com.draratro.songpal.dsappli.command.DsCommand;

import java.io.ByteArrayOutputStream;

/**
 * Get remote controller info.
 */
public class GetRemoconInfo

    extends DsCommand {

    /**
     * Constructor.
     */
    public GetRemoconInfo() {
        category = 0x00;
        commandCode = 0x26;
    }

    @Override
    public void setData(byte[] data) {
        return;
    }

    @Override
    public ByteArrayOutputStream toStream() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        stream.write(DsCommand.normalizeCategory(this.category));
        stream.write(encodeCommand(this.category, this.commandCode));

        // payload length
        stream.write(1);
        stream.write(0x00);

        return stream;
    }
}
