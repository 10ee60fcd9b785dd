/*
 * Carries nothing but its command code. Encoding writes that one byte, and decode ignores whatever
 * payload it receives.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;

import java.io.ByteArrayOutputStream;

public class TopCountReq extends Payload {
    public TopCountReq() {
        super(Command.TOP_COUNT_REQ.getCode());
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        outputStream.write(commandCode);
        return outputStream;
    }

    @Override
    public void decode(byte[] payload) {
    }
}
