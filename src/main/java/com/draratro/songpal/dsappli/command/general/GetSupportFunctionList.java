/*
 * Serializes a supported-function list query as the category byte, encoded command byte, payload
 * length 1 and one zero byte. setData ignores input, so every instance yields the same four bytes.
 */
package com.draratro.songpal.dsappli.command.general;

import com.draratro.songpal.dsappli.command.DsCommand;

import java.io.ByteArrayOutputStream;

/**
 * Get function supported by the display speaker.
 */
public class GetSupportFunctionList

    extends DsCommand {

    /**
     * Constructor.
     */
    public GetSupportFunctionList() {
        category = 0x00;
        commandCode = 0x0a;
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
