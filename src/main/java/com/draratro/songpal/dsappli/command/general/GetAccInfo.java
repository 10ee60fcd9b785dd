/*
 * Builds a request frame of category byte, encoded command byte, a one-byte payload length and one
 * mode byte. The mode starts at 0 and changes only through setMode, because setData ignores
 * incoming bytes.
 */
package com.draratro.songpal.dsappli.command.general;

import com.draratro.songpal.dsappli.command.DsCommand;

import java.io.ByteArrayOutputStream;

/**
 * Get ACC information.
 */
public class GetAccInfo extends DsCommand {

    /**
     * Information type.
     */
    private int mode;

    /**
     * Constructor.
     */
    public GetAccInfo() {
        mode = 0x00;
        category = 0x00;
        commandCode = 0x18;
    }

    @Override
    public void setData(byte[] data) {
    }

    @Override
    public ByteArrayOutputStream toStream() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        stream.write(DsCommand.normalizeCategory(this.category));
        stream.write(encodeCommand(this.category, this.commandCode));

        // payload length
        stream.write(1);
        // Modes 0, 1 and 2 are each written as the same byte value, so for these modes the frame
        // is four bytes long: category, command, length and mode.
        switch(mode) {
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
     * Set information type.
     *
     * @param mode Information type.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }
}
