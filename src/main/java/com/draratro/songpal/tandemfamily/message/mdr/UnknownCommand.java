/*
 * Payload for unrecognized commands: it uses UNKNOWN's code and discards whatever bytes parse
 * receives.
 */
package com.draratro.songpal.tandemfamily.message.mdr;

public class UnknownCommand extends Payload {

    public UnknownCommand() {
        super (Command.UNKNOWN.getCode());
    }

    @Override
    public void parse(byte[] data) {

    }
}
