/*
 * Placeholder payload for commands CommandCommon does not recognise. It carries the UNKNOWN code
 * 0xff, encodes to zero bytes and ignores received bytes on decode.
 */
package com.draratro.songpal.tandemfamily.message.common;

import java.io.ByteArrayOutputStream;

/**
 * {@link com.draratro.songpal.tandemfamily.message.common.CommandCommon#UNKNOWN} に対応する {@link com.draratro.songpal.tandemfamily.message.common.PayloadCommon}
 *
 *
 */
public class UnknownCommandCommon extends PayloadCommon {

    public UnknownCommandCommon() {
        super(CommandCommon.UNKNOWN.getCode());
    }

    @Override
    protected ByteArrayOutputStream encodePayload() {
        return new ByteArrayOutputStream();
    }

    @Override
    public void decodePayload(byte[] payload) {
        // NO OP
    }
}
