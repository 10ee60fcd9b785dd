/*
 * A restart request whose variant is signalled by its length. A two-byte message sets buffer size
 * 20480 and carries one value byte; any other length sets 12288 with value zero. encodeToStream
 * adds the value byte only at 20480 or more, so decoding decides the encoded layout.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;

import java.io.ByteArrayOutputStream;

public class ConnectRestartReq extends Payload {
    final int fixedValue = 1;
    private byte value = 0;

    public ConnectRestartReq() {
        super(Command.CONNECT_RESTART_REQ.getCode());
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        output.write(this.commandCode);
        if (getBufferSize() >= 20480) {
            output.write((byte) (this.value & 255));
        }
        return output;
    }

    public void setValue(byte value) {
        this.value = value;
    }

    @Override
    public void decode(byte[] msg) {
        if (msg.length == 2) {
            setBufferSize(20480);
            this.value = msg[1];
            return;
        }
        setBufferSize(12288);
        this.value = (byte) 0;
    }
}
