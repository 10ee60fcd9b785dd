/*
 * Sends or receives one USB key operation as the command code plus one byte. decode passes
 * UsbKeyOperation.fromCode the same KeyDirection.APP_TO_ACC that encodeToStream passes to getCode.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.param.KeyDirection;
import com.draratro.songpal.tandemfamily.message.tandem.param.UsbKeyOperation;

import java.io.ByteArrayOutputStream;

public class UsbKeyEvent extends Payload {

    /**
     * OUT_OF_RANGE stays the value until decode or setOperation replaces it.
     */
    private UsbKeyOperation operation = UsbKeyOperation.OUT_OF_RANGE;

    public UsbKeyEvent() {
        super(Command.USB_KEY_EVENT.getCode());
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(commandCode);
        bytes.write(operation.getCode(KeyDirection.APP_TO_ACC));
        return bytes;
    }

    @Override
    public void decode(byte[] payload) {
        operation = UsbKeyOperation.fromCode(payload[1], KeyDirection.APP_TO_ACC);
    }

    public void setOperation(UsbKeyOperation operation) {
        this.operation = operation;
    }
}
