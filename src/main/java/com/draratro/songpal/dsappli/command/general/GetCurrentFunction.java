/*
 * Produces a current function query frame of category byte, encoded command byte, payload length 1
 * and a single zero byte. setData ignores input, so every instance serializes to the same four
 * bytes.
 */
package com.draratro.songpal.dsappli.command.general;

import com.draratro.songpal.dsappli.command.DsCommand;

import java.io.ByteArrayOutputStream;

/**
 * Get information of current operation function.
 */
public class GetCurrentFunction

    extends DsCommand {

    /**
     * Constructor.
     */
    public GetCurrentFunction() {
        category = 0x00;
        commandCode = 0x0c;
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
