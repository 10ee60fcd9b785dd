/*
 * Carries the current function, which defaults to CURRENT_FUNCTION. setData decodes byte 3 of a
 * received frame through FunctionType.fromValue, and toStream writes payload length 2, the
 * function value and a trailing zero.
 */
package com.draratro.songpal.dsappli.command.general;

import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.param.FunctionType;

import java.io.ByteArrayOutputStream;

/**
 * Current function.
 */
public class ReturnCurrentFunction

     extends DsCommand {

    /** Unused constant. */
    private final int FIXED_VALUE = 3;

    /** Function info. */
    private FunctionType function;

    /**
     * Constructor.
     */
    public ReturnCurrentFunction() {
        function = FunctionType.CURRENT_FUNCTION;
        category = 0x00;
        commandCode = 0x0d;
    }

    @Override
    public void setData(byte[] data) {
        function = FunctionType.fromValue(data[3]);
    }

    @Override
    public ByteArrayOutputStream toStream() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        stream.write(DsCommand.normalizeCategory(this.category));
        stream.write(encodeCommand(this.category, this.commandCode));

        // The length 2 counts the function byte and the zero, so the whole frame is five bytes.
        stream.write(2);
        stream.write(function.getValue());
        stream.write(0);

        return stream;
    }
}
