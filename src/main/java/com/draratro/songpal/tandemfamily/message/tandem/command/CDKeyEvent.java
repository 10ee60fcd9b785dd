/*
 * Carries one CD key operation for CD_KEY_EVENT as a single byte after the command code. Encoding
 * and decoding both go through CDKeyOperation with the APP_TO_ACC direction, so a value is written
 * and read back with the same table.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.param.CDKeyOperation;
import com.draratro.songpal.tandemfamily.message.tandem.param.KeyDirection;

import java.io.ByteArrayOutputStream;

/**
 * CD_KEY_EVENT
 */
public class CDKeyEvent extends Payload {
    /**
     * Stays OUT_OF_RANGE until setOperation or decode changes it, so an unset event still encodes
     * a defined byte.
     */
    private CDKeyOperation operation = CDKeyOperation.OUT_OF_RANGE; // [1]

    public CDKeyEvent() {
        super(Command.CD_KEY_EVENT.getCode());
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        final ByteArrayOutputStream os = new ByteArrayOutputStream();

        // [0] Command Code
        os.write(commandCode);

        // [1] CD Key Operation
        os.write(operation.getCode(KeyDirection.APP_TO_ACC));

        return os;
    }

    @Override
    public void decode(byte[] payload) {
        // Reads only [1]; the payload must hold at least two bytes.
        operation = CDKeyOperation.fromCode(payload[1], KeyDirection.APP_TO_ACC);
    }

    public void setOperation(CDKeyOperation operation) {
        this.operation = operation;
    }
}
