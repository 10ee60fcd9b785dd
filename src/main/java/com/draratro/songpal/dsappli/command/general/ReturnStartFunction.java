/*
 * Holds the result code of command 9 in category 0, read from payload byte 3 by setData and
 * written back by toStream after a payload length of 1.
 */
package com.draratro.songpal.dsappli.command.general;

import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.param.ResultCode;

import java.io.ByteArrayOutputStream;

public class ReturnStartFunction extends DsCommand {
    private final String className = this.getClass().getSimpleName();
    private final int resultOffset = 3;
    private ResultCode resultCode;

    public ReturnStartFunction() {
        super.category = 0;
        super.commandCode = 9;
        // Until setData runs, toStream writes this default code.
        resultCode = ResultCode.ERROR_ANY_OTHER_MESSAGE_INFORMATION_BY_ACC;
    }

    @Override
    public ByteArrayOutputStream toStream() {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(normalizeCategory(super.category));
        bytes.write(encodeCommand(super.category, super.commandCode));
        bytes.write(1);
        bytes.write(resultCode.getValue());
        return bytes;
    }

    @Override
    public void setData(final byte[] data) {
        // data needs at least four bytes, since the three header bytes of category, command and
        // length come before the result.
        this.resultCode = ResultCode.fromValue(data[resultOffset]);
    }

}
