/*
 * Builds a request for the list of sound mode types, command 0x19. It has a declared length of 1
 * and a single zero data byte; nothing is parsed from received frames.
 */
package com.draratro.songpal.dsappli.command.amplifier;

import com.draratro.songpal.dsappli.command.DsCommand;

import java.io.ByteArrayOutputStream;

public class GetSoundModeType extends DsCommand {

    public GetSoundModeType() {
        this.category = 0x01;
        this.commandCode = 0x19;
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
        // The declared length of 1 counts this zero byte, so the frame is four bytes long.
        stream.write(0);

        return stream;
    }
}
