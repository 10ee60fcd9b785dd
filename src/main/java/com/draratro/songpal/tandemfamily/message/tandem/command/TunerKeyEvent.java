/*
 * Sends or receives a single tuner key operation as the command code plus one operation byte.
 * decode maps byte 1 through TunerKeyOperation.fromCode, and setOperation chooses what
 * encodeToStream writes.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.param.TunerKeyOperation;

import java.io.ByteArrayOutputStream;

public class TunerKeyEvent extends Payload {

    /**
     * NON is the default, so an event encoded before setOperation is called carries NON's code.
     */
    private TunerKeyOperation operation = TunerKeyOperation.NON;

    public TunerKeyEvent() {
        super(Command.TUNER_KEY_EVENT.getCode());
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(commandCode);
        bytes.write(operation.getCode());

        return bytes;
    }

    @Override
    public void decode(byte[] payload) {

        setOperation(TunerKeyOperation.fromCode(payload[1]));
    }

    public void setOperation(TunerKeyOperation operation) {
        this.operation = operation;
    }

}
