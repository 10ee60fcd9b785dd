/*
 * Holds a single signed EBB value read from the first payload byte.
 */
package com.draratro.songpal.tandemfamily.message.mdr.param;

public class EbbParam implements EqEbbParam {
    private int value;

    public EbbParam(byte[] payloadData) {
        parse(payloadData);
    }

    public void parse(byte[] payloadData) {
        // Sign-extended, so 0xFE becomes -2; an empty payload throws
        // ArrayIndexOutOfBoundsException.
        value = payloadData[0];
    }
}
