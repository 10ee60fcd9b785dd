/*
 * Builds an active confirm request frame with command code 1: category byte, encoded command byte,
 * payload length 1 and a zero byte. setData ignores input, so the four bytes are the same for
 * every instance.
 */
package com.draratro.songpal.dsappli.command.general;

import com.draratro.songpal.dsappli.command.DsCommand;

import java.io.ByteArrayOutputStream;

/**
 * Active confirm request.
 */
public class RequireActiveConfirm

    extends DsCommand {

    /**
     * Constructor.
     */
    public RequireActiveConfirm() {
        category = 0x00;
        commandCode = 1;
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

        stream.write(1);
        stream.write(0);

        return stream;
    }
}
