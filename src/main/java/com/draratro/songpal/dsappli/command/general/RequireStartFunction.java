/*
 * Requests the start of one function. The target defaults to CURRENT_FUNCTION and setFunction
 * replaces it. toStream writes payload length 2, the function value byte and a trailing zero after
 * the category and command bytes; setData ignores input.
 */
package com.draratro.songpal.dsappli.command.general;

import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.param.FunctionType;

import java.io.ByteArrayOutputStream;

/**
 * Request start of function.
 */
public class RequireStartFunction

    extends DsCommand {

    private final String tag = "CCommandGeneralReqStartFunction";

    /** Function type. */
    private FunctionType function;

    /**
     * Constructor.
     */
    public RequireStartFunction() {

        function = FunctionType.CURRENT_FUNCTION;

        category = 0x00;
        commandCode = 8;
    }

    /**
     * Set new current function type.
     *
     * @param function New current function type.
     */
    public void setFunction(FunctionType function) {
        this.function = function;
    }

    @Override
    public void setData(byte[] data) {
        return;
    }

    @Override
    public ByteArrayOutputStream toStream() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        stream.write(DsCommand.normalizeCategory(this.category));
        stream.write(encodeCommand(this.category, this.commandCode));

        // The length byte 2 counts only the payload that follows, the function value and the zero,
        // and not the category, command or length bytes.
        stream.write(2);
        stream.write(function.getValue());
        stream.write(0);
        return stream;
    }
}
