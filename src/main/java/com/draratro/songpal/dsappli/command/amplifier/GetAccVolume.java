/*
 * Builds a fixed three-byte request: category 0x01, then the encoded command 0x01, then a data
 * length of zero. The request has no payload, and setData ignores any frame it is given.
 */
package com.draratro.songpal.dsappli.command.amplifier;

import com.draratro.songpal.dsappli.command.DsCommand;

import java.io.ByteArrayOutputStream;

public class GetAccVolume extends DsCommand {

    public GetAccVolume() {
        this.category = 0x01;
        this.commandCode = 0x01;
    }

    @Override
    public void setData(byte[] bytes) {
        // Nothing to parse.
    }

    @Override
    public ByteArrayOutputStream toStream() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        // category code
        stream.write(normalizeCategory(this.category));
        // command
        stream.write(encodeCommand(this.category, this.commandCode));
        // data length
        stream.write(0);
        return stream;
    }
}
