package com.draratro.songpal.dsappli.command.general;

import com.draratro.songpal.dsappli.command.DsCommand;

import java.io.ByteArrayOutputStream;

/**
 * Start initialization.
 */
public class RequireStartInit
    extends DsCommand {

    /**
     * Constructor.
     */
    public RequireStartInit() {
        // Builds a start-initialization request with command code 3: category byte, encoded
        // command byte, payload length 1 and a zero byte. setData ignores input, so every instance
        // gives these four bytes.
        category = 0x00;
        commandCode = 3;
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
