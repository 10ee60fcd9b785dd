/*
 * Holds the result code of command 4 in category 0. The code can be filled from a received frame
 * through setData or set directly, and toStream writes the header, a payload length of 1 and the
 * code.
 */
package com.draratro.songpal.dsappli.command.general;

import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.param.ResultCode;

import java.io.ByteArrayOutputStream;

public class ReturnStartInit extends DsCommand {
    private final String className = this.getClass().getSimpleName();
    private final int resultOffset = 3;
    private ResultCode resultCode;

    public ReturnStartInit() {
        super.category = 0;
        super.commandCode = 4;
        this.resultCode = ResultCode.ERROR_ANY_OTHER_MESSAGE_INFORMATION_BY_ACC;
    }

    /**
     * Lets the code be set without parsing a frame, so toStream can build a reply carrying any
     * chosen result.
     */
    public void setResultCode(final ResultCode result) {
        this.resultCode = result;
    }

    @Override
    public void setData(final byte[] data) {
        // Reads byte 3, right after the category, command and length bytes.
        this.resultCode = ResultCode.fromValue(data[resultOffset]);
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

}
