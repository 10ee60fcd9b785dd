/*
 * Carries the result for the end of initialization. It starts as an error code and is replaced
 * either by setResultCode or by setData, which decodes byte 3 of a received frame. toStream writes
 * it as one payload byte after a length of 1.
 */
package com.draratro.songpal.dsappli.command.general;

import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.param.ResultCode;

import java.io.ByteArrayOutputStream;

/**
 * Return command of RequireEndInit.
 */
public class ReturnEndInit

    extends DsCommand {

    private final String tag = this.getClass().getSimpleName();

    /** Unused constant. */
    private final int FIXED_VALUE = 3;

    /** Result code. */
    private ResultCode resultCode;

    /**
     * Constructor.
     */
    public ReturnEndInit() {
        resultCode = ResultCode.ERROR_ANY_OTHER_MESSAGE_INFORMATION_BY_ACC;
        category = 0x00;
        commandCode = 0x06;
    }

    /**
     * Set resultCode.
     */
    public void setResultCode(ResultCode resultCode) {
        // A null here makes toStream throw NullPointerException at resultCode.getValue().
        this.resultCode = resultCode;
    }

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
        stream.write(resultCode.getValue());

        return stream;
    }
}
