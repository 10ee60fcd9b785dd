/*
 * Holds a result code that only setData fills, by decoding byte 3 of a received frame. toStream
 * writes it as one payload byte after a length of 1, and no constructor here sets the category or
 * command code.
 */
package com.draratro.songpal.dsappli.command.general;

import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.param.ResultCode;

import java.io.ByteArrayOutputStream;

/**
 * Return cancel setup result.
 */
public class ReturnCancelSetup

    extends DsCommand {

    /**
     * Result code.
     */
    private ResultCode resultCode;

    @Override
    public void setData(byte[] data) {
        resultCode = ResultCode.fromValue(data[3]);
    }

    @Override
    public ByteArrayOutputStream toStream() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        stream.write(DsCommand.normalizeCategory(this.category));
        stream.write(encodeCommand(this.category, this.commandCode));

        stream.write(1);
        // resultCode starts null, so setData must have run before toStream.
        stream.write(resultCode.getValue());

        return stream;
    }
}
