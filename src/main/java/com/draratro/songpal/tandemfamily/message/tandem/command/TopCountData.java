/*
 * Carries one count: the command code followed by a single byte. The count starts at 0. setCount
 * fills it before encoding, and decode reads byte 1 back into it as an unsigned value.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;

public class TopCountData extends Payload {
    private int count;

    public TopCountData() {
        super(Command.TOP_COUNT_DATA.getCode());
        this.count = 0;
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        outputStream.write(commandCode);
        outputStream.write(ByteDump.toByte(this.count));
        return outputStream;
    }

    @Override
    public void decode(byte[] payload) {
        // Index 0 is the command code, so the payload needs at least two bytes.
        this.count = ByteDump.toUnsignedInt(payload[1]);
    }

    public void setCount(int count) {
        this.count = count;
    }
}
