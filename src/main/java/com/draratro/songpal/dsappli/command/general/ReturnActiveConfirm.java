/*
 * Carries the result of an active confirm exchange. It starts as an error code, setData replaces
 * it with the value decoded from byte 3 of a received frame, and toStream writes it as a single
 * payload byte after a length of 1.
 */
package com.draratro.songpal.dsappli.command.general;

import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.param.ResultCode;

import java.io.ByteArrayOutputStream;

/**
 * Reply active confirm request.
 */
public class ReturnActiveConfirm

    extends DsCommand {

    private final String tag = this.getClass().getSimpleName();

    /** Unused constant. */
    private final int FIXED_VALUE = 4;

    /** Result code. */
    private ResultCode resultCode;

    /**
     * Constructor.
     */
    public ReturnActiveConfirm() {
        resultCode = ResultCode.ERROR_ANY_OTHER_MESSAGE_INFORMATION_BY_ACC;
        category = 0x00;
        commandCode = 0x02;
    }

    @Override
    public void setData(byte[] data) {
        // Reads index 3, so data must hold at least four bytes.
        resultCode = ResultCode.fromValue(data[3]);
    }

    @Override
    public ByteArrayOutputStream toStream() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        stream.write(DsCommand.normalizeCategory(this.category));
        stream.write(encodeCommand(this.category, this.commandCode));

        // Only the result byte follows, so the frame is four bytes: category, command, length and
        // result.
        stream.write(1);
        stream.write(resultCode.getValue());
        return stream;
    }
}
