/*
 * Encodes a two-byte launcher control request: the command code, then 0xFF when state is nonzero
 * or 0x00 when it is zero.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;

import java.io.ByteArrayOutputStream;

/**
 * The command payload of LAUNCHER_CONTROL_REQ.
 */
public class LauncherControlReq extends Payload{
    int state;

    {
        // New requests start with a nonzero state, so they encode as 0xFF until decode sees a zero
        // byte.
        this.state = 1;
    }

    /**
     * Constructor.
     */
    public LauncherControlReq() {
        super(Command.LAUNCHER_CTRL_REQ.getCode());
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(commandCode);

        if (state != 0) {
            data.write(0xFF);
        } else {
            data.write(0x00);
        }
        return data;
    }

    @Override
    public void decode(byte[] data) {
        // Any nonzero byte becomes state 1, so a decoded 0x05 is re-encoded as 0xFF.
        if (data[1] != 0) {
            this.state = 1;
        } else {
            this.state = 0;
        }
    }
}
