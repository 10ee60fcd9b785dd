/*
 * Payload for Command.UNKNOWN. Its parse ignores the input, and its body serializes to zero bytes,
 * without even the command byte.
 */
package com.draratro.songpal.dsappli.tandem;

import java.io.ByteArrayOutputStream;

public class UnknownCommand extends Payload {
    public UnknownCommand() {
        super(Command.UNKNOWN.getCode());
    }

    @Override
    public void parse(byte[] bytes) {
    }

    @Override
    protected ByteArrayOutputStream serializeBody() {
        return new ByteArrayOutputStream();
    }
}
