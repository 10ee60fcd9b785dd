/*
 * Holds the result code of command 27 in category 0, taken from payload byte 3 by setData, exposed
 * by getResultCode and written by toStream after a payload length of 1.
 */
package com.draratro.songpal.dsappli.command.general;

import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.param.ResultCode;

import java.io.ByteArrayOutputStream;

public class ReturnStartSetup extends DsCommand {
    private final String className = this.getClass().getSimpleName();
    private final int resultOffset = 3;
    private ResultCode resultCode;

    public ReturnStartSetup() {
        this.resultCode = ResultCode.ERROR_ANY_OTHER_MESSAGE_INFORMATION_BY_ACC;
        super.category = 0;
        super.commandCode = 27;
    }

    /**
     * Returns the constructor's default code until setData has run.
     */
    public ResultCode getResultCode() {
        return this.resultCode;
    }

    @Override
    public void setData(final byte[] data) {
        // Needs a frame of at least four bytes; a shorter one makes the index throw.
        this.resultCode = ResultCode.fromValue(data[resultOffset]);
    }

    @Override
    public ByteArrayOutputStream toStream() {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(normalizeCategory(super.category));
        bytes.write(encodeCommand(super.category, super.commandCode));
        bytes.write(1);
        bytes.write(this.resultCode.getValue());
        return bytes;
    }

}
