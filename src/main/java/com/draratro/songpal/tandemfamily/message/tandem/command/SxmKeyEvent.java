/*
 * Carries one key operation as two bytes: the command code, then the operation's code. decode
 * passes byte 1 through SxmKeyOperation.fromCode and stores the result with setOperation. The
 * operation starts as NON.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.param.SxmKeyOperation;

import java.io.ByteArrayOutputStream;

public class SxmKeyEvent extends Payload {
    private SxmKeyOperation operation;

    public SxmKeyEvent() {
        super(Command.SXM_KEY_EVENT.getCode());
        this.operation = SxmKeyOperation.NON;
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        outputStream.write(commandCode);
        outputStream.write(this.operation.getCode());
        return outputStream;
    }

    @Override
    public void decode(byte[] payload) {
        // Only byte 1 is read, so the payload needs at least two bytes.
        setOperation(SxmKeyOperation.fromCode(payload[1]));
    }

    public void setOperation(SxmKeyOperation operation) {
        this.operation = operation;
    }
}
