package com.draratro.songpal.dsappli.command.general;

import com.draratro.songpal.dsappli.command.DsCommand;

import java.io.ByteArrayOutputStream;

/**
 * Acknowledgement of a received command: the function code it answers, a result code (0 for
 * success) and a status.
 */
public class Ack extends DsCommand {

    /** Function code of the command this acknowledges. */
    private byte functionCode = (byte) 0xFF;

    /** Result code, 0 on success. */
    private byte resultCode = (byte) 0xFF;

    /** Status. */
    private byte status = 0;

    /**
     * Constructor.
     */
    public Ack() {
        category = 0x00;
        commandCode = 0x00;
    }

    public void setFunctionCode(byte functionCode) {
        this.functionCode = functionCode;
    }

    public void setResultCode(byte resultCode) {
        this.resultCode = resultCode;
    }

    public void setStatus(byte status) {
        this.status = status;
    }

    public byte getFunctionCode() {
        return functionCode;
    }

    public byte getResultCode() {
        return resultCode;
    }

    public byte getStatus() {
        return status;
    }

    @Override
    public void setData(byte[] data) {
        // Index 3 is the first payload byte: function code, result code, status.
        functionCode = data[3];
        resultCode = data[4];
        status = data[5];
    }

    @Override
    public ByteArrayOutputStream toStream() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        stream.write(DsCommand.normalizeCategory(this.category));
        stream.write(encodeCommand(this.category, this.commandCode));

        // Length 3: function code, result code, status.
        stream.write(3);
        stream.write(functionCode);
        stream.write(resultCode);
        stream.write(status);

        return stream;
    }
}
