/*
 * Empty payload for unrecognised commands: it serializes to zero bytes and parse ignores its
 * input.
 */
package com.draratro.songpal.tandemfamily.message.common;

import java.io.ByteArrayOutputStream;

public class UnknownCommand extends Payload {
    public UnknownCommand() {
        super(Command.UNKNOWN.getCode());
    }

    @Override
    protected ByteArrayOutputStream serialize() {
        return new ByteArrayOutputStream();
    }

    @Override
    public void parse(byte[] bytes) {

    }
}
