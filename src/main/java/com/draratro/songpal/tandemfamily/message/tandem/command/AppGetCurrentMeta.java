/*
 * Builds the three-byte APP_GET_CURRENT_META payload, a command byte followed by paramOne and
 * paramTwo, and decode reads both back unsigned from bytes 1 and 2. The constructor sets the
 * buffer size to 20480.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;

/**
 * APP_GET_CURRENT_META command.
 */
public class AppGetCurrentMeta extends Payload {
    private int paramOne = 0;
    private int paramTwo = 0;

    public AppGetCurrentMeta() {
        super(Command.APP_GET_CURRENT_META.getCode());
        setBufferSize(20480);
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(commandCode);
        // Each parameter keeps just its low byte, so 256 is written as 0 and 511 as 255.
        baos.write((byte) (paramOne & 0xff));
        baos.write((byte) (paramTwo & 0xff));
        return baos;
    }

    @Override
    public void decode(byte[] data) {
        paramOne = ByteDump.toUnsignedInt(data[1]);
        paramTwo = ByteDump.toUnsignedInt(data[2]);
    }

    public void setParamTwo(int paramTwo) {
        this.paramTwo = paramTwo;
    }

    public void setParamOne(int paramOne) {
        this.paramOne = paramOne;
    }
}
