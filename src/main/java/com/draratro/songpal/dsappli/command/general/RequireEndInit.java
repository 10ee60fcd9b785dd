/*
 * Holds a result code that only setData fills, by reading index 2 of the received frame. toStream
 * writes it as a single payload byte after a length of 1.
 */
package com.draratro.songpal.dsappli.command.general;

import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.param.ResultCode;

import java.io.ByteArrayOutputStream;

/**
 * Request end of initialization.
 */
public class RequireEndInit
    extends DsCommand {

    /** Result code. */
    private ResultCode resultCode;

    /**
     * Constructor.
     */
    public RequireEndInit() {
        category = 0x00;
        commandCode = 5;
    }

    @Override
    public void setData(byte[] data) {
        resultCode = ResultCode.fromValue(data[2]);
    }

    @Override
    public ByteArrayOutputStream toStream() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        stream.write(DsCommand.normalizeCategory(this.category));
        stream.write(encodeCommand(this.category, this.commandCode));

        stream.write(1);
        // resultCode has no initial value, so setData must run before toStream or this call throws
        // NullPointerException.
        stream.write(resultCode.getValue());

        return stream;
    }
}
