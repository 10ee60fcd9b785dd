/*
 * Payload for the UNKNOWN command code that encodes to an empty stream, without even the command
 * byte, and ignores any input given to decode.
 */
package com.draratro.songpal.tandemfamily.message.tandem;

import java.io.ByteArrayOutputStream;

public class UnknownCommand extends Payload {

    public UnknownCommand() {
        super(Command.UNKNOWN.getCode());
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        return new ByteArrayOutputStream();
    }

    @Override
    public void decode(byte[] value) {
        // do nothing
    }
}
