/*
 * Base for MDR payloads: it stores the command byte, and subclasses decode raw bytes in parse.
 */
package com.draratro.songpal.tandemfamily.message.mdr;

public abstract class Payload {

    protected final byte code;

    protected Payload(byte code) {
        this.code = code;
    }

    public abstract void parse(byte[] data);
}
