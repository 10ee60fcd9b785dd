/*
 * Models a two-byte key event message: the command code followed by one TunerKeyOperation code. A
 * new instance holds NON. parse takes the operation from bytes[1] and ignores bytes[0], and
 * serializeBody writes the same pair back.
 */
package com.draratro.songpal.dsappli.tandem.command;

import com.draratro.songpal.dsappli.tandem.Command;
import com.draratro.songpal.dsappli.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.param.TunerKeyOperation;

import java.io.ByteArrayOutputStream;

public class TunerKeyEvent extends Payload {

    private TunerKeyOperation operation;

    public TunerKeyEvent() {
        super(Command.TUNER_KEY_EVENT.getCode());

        operation = TunerKeyOperation.NON;
    }

    @Override
    public void parse(byte[] bytes) {
       // Needs at least 2 bytes.
       setOperation(TunerKeyOperation.fromCode(bytes[1]));
    }

    public void setOperation(TunerKeyOperation operation) {
        this.operation = operation;
    }

    @Override
    protected ByteArrayOutputStream serializeBody() {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(commandCode);

        body.write(operation.getCode());

        return body;
    }

}
