/*
 * Carries one result code for command 29 in category 0. setData takes it from payload byte 3, and
 * toStream writes the two header bytes, a payload length of 1, and then the code.
 */
package com.draratro.songpal.dsappli.command.general;

import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.param.ResultCode;

import java.io.ByteArrayOutputStream;

public class ReturnEndSetup extends DsCommand {
    private final String className = this.getClass().getSimpleName();
    private final int resultOffset = 3;
    private ResultCode resultCode;

    public ReturnEndSetup() {
        this.resultCode = ResultCode.ERROR_ANY_OTHER_MESSAGE_INFORMATION_BY_ACC;
        super.category = 0;
        super.commandCode = 29;
    }

    @Override
    public void setData(final byte[] data) {
        // The first three bytes are category, command and length, so data must hold at least four
        // bytes or the index throws.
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
