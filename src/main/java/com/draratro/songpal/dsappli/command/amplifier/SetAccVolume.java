/*
 * Builds a request to set the volume, command 0x03. The header declares a length of 1, followed by
 * the volume converted by toByte. The value comes only from setVolume, because setData ignores
 * received frames and leaves it at 0.
 */
package com.draratro.songpal.dsappli.command.amplifier;

import com.draratro.songpal.dsappli.command.DsCommand;

import java.io.ByteArrayOutputStream;

public class SetAccVolume extends DsCommand {

    private int volume = 0x00;

    public SetAccVolume() {
        this.category = 0x01;
        this.commandCode = 0x03;
    }

    @Override
    public void setData(byte[] bytes) {
        // Nothing to parse.
    }

    @Override
    public ByteArrayOutputStream toStream() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        // category code
        stream.write(normalizeCategory(category));
        // command
        stream.write(encodeCommand(this.category, this.commandCode));
        // data length
        stream.write(1);
        stream.write(toByte(volume));

        return stream;
    }

    /**
     * Stores the int unchecked; only toByte shapes it when the frame is written.
     */
    public void setVolume(int volume) {
        this.volume = volume;
    }
}
