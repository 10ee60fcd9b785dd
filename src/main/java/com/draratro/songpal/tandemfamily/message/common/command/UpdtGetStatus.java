/*
 * Encodes the status query as a single byte, the command code, with no parameters. Decoding keeps
 * nothing because the message has no fields.
 */
package com.draratro.songpal.tandemfamily.message.common.command;

import com.draratro.songpal.tandemfamily.message.common.CommandCommon;
import com.draratro.songpal.tandemfamily.message.common.PayloadCommon;

import java.io.ByteArrayOutputStream;

/**
 * UpdtGetStatus Command
 */
public class UpdtGetStatus extends PayloadCommon {

    public UpdtGetStatus() {
        super(CommandCommon.UPDT_GET_STATUS.getCode());
    }

    @Override
    protected ByteArrayOutputStream encodePayload() {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        os.write(commandCode);
        return os;
    }

    /**
     * Nothing is read here, so any response array is accepted, even an empty one.
     */
    @Override
    public void decodePayload(byte[] response) {
        // Do nothing.
    }
}
