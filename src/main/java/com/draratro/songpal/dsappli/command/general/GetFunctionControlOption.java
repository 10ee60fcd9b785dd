/*
 * Builds a request that names one function. The target starts as CURRENT_FUNCTION, can be replaced
 * through setFunction before toStream, and is written as its value byte; setData ignores input.
 */
package com.draratro.songpal.dsappli.command.general;

import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.param.FunctionType;

import java.io.ByteArrayOutputStream;

/**
 * Get function controllable option.
 */
public class GetFunctionControlOption

    extends DsCommand {

    private final String tag = "CDSCommandGeneralGetFunctionControlOption";


    /** Target function ID. */
    private FunctionType function;

    /**
     * Constructor.
     */
    public GetFunctionControlOption() {
        function = FunctionType.CURRENT_FUNCTION;
        category = 0x00;
        commandCode = 0x0f;
    }

    /**
     * Set the function.
     *
     * @param function Function to be displayed the control info.
     */
    public void setFunction(FunctionType function) {
        // Passing null here makes toStream throw NullPointerException at function.getValue().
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

        // Payload length 2 covers the function value byte and the trailing zero byte, not the
        // category, command or length bytes.
        stream.write(2);
        stream.write(function.getValue());
        stream.write(0);

        return stream;
    }
}
