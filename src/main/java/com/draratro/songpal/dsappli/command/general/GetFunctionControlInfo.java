package com.draratro.songpal.dsappli.command.general;

import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.param.FunctionType;

import java.io.ByteArrayOutputStream;

/**
 * Get function control info to display.
 */
public class GetFunctionControlInfo

    extends DsCommand {

    private final String tag = "CDSCommandGeneralGetFunctionControlInfo";

    /** Target function ID. */
    private FunctionType function;

    /** Category of information required. */
    private byte option;

    /**
     * Constructor.
     */
    public GetFunctionControlInfo() {
        // function starts null and option starts 0, so setFunction or setData must run before
        // toStream.
        category = 0x00;
        commandCode = 0x11;
    }

    /**
     * Set the function.
     *
     * @param function Function to be displayed the control info.
     */
    public void setFunction(FunctionType function) {
        this.function = function;
    }

    @Override
    public void setData(byte[] data) {
        // Needs at least four bytes; function comes from index 2 and option from index 3.
        function = FunctionType.fromValue(data[2]);
        option = data[3];
    }

    @Override
    public ByteArrayOutputStream toStream() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        stream.write(DsCommand.normalizeCategory(this.category));
        stream.write(encodeCommand(this.category, this.commandCode));

        // Length 3 counts the function byte, the option byte and the trailing zero.
        stream.write(3);
        stream.write(function.getValue());
        stream.write(option);
        stream.write(0);
        return stream;
    }

    /**
     * Set the category of information required.
     *
     * @param option Category to be required.
     */
    public void setOption(byte option) {
        this.option = option;
    }
}
