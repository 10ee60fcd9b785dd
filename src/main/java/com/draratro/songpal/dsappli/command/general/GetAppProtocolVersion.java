/*
 * Serializes a version query as only the category byte and the encoded command byte, with no
 * length byte or payload. setData ignores input, so an instance holds nothing beyond its fixed
 * category 0x00 and command code 0x13.
 */
package com.draratro.songpal.dsappli.command.general;

import com.draratro.songpal.dsappli.command.DsCommand;

import java.io.ByteArrayOutputStream;

/**
 * Get app and protocol version.
 */
public class GetAppProtocolVersion

    extends DsCommand {

    /**
     * Constructor.
     */
    public GetAppProtocolVersion() {
        category = 0x00;
        commandCode = 0x13;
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

        return stream;
    }
}
