/*
 * Carries an information type between a received frame and an outgoing request. setData reads it
 * from byte 3 of the frame, getFunction exposes it, and toStream writes it as the single payload
 * byte after the category, command and length bytes.
 */
package com.draratro.songpal.dsappli.command.general;

import com.draratro.songpal.dsappli.command.DsCommand;

import java.io.ByteArrayOutputStream;

/**
 * Get application information.
 */
public class GetAppInfo
    extends DsCommand {

    /** Unused constant. */
    private final int FIXED_VALUE = 3;

    /**
     * Information type.
     */
    private int function;

    /**
     * Constructor.
     */
    public GetAppInfo() {
        function = 0x00;
        category = 0x00;
        commandCode = 0x16;
    }

    @Override
    public void setData(byte[] data) {

        // Java bytes are signed, so raw values 0x80 to 0xFF arrive negative. Like any value other
        // than 0, 1 or 2, they fall to the default and become 0; for example, 0x05 stores 0.
        int function = data[3];

        switch (function) {
        case 0x00:
            this.function = 0x00;;
            break;
        case 0x01:
            this.function = 0x01;
            break;
        case 0x02:
            this.function = 0x02;
            break;
        default:
            this.function = 0x00;
            break;
        }
    }

    @Override
    public ByteArrayOutputStream toStream() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        stream.write(DsCommand.normalizeCategory(this.category));
        stream.write(encodeCommand(this.category, this.commandCode));

        // payload length
        stream.write(1);
        switch(function) {
        case 0x00:
            stream.write(0x00);
            break;
        case 0x01:
            stream.write(0x01);
            break;
        case 0x02:
            stream.write(0x02);
            break;
        }
        return stream;
    }

    /**
     * Get information type.
     *
     * @return Information type.
     */
    public int getFunction() {
        return function;
    }
}
