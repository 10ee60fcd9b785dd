/*
 * Request for the sound mode numbers within one mode type. It is written as category, encoded
 * command 0x1b, a length of 1 and the type byte. setData reads the type back from the same
 * position.
 */
package com.draratro.songpal.dsappli.command.amplifier;

import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.param.amplifier.SoundModeType;

import java.io.ByteArrayOutputStream;

public class GetSoundModeList extends DsCommand {

    /**
     * Index 3 is the first byte after the three-byte header of category, command and length.
     */
    private final int typeIndex = 3;

    private SoundModeType soundMode;

    public GetSoundModeList() {
        super();
        this.soundMode = SoundModeType.NORMAL;
        this.category = 0x01;
        this.commandCode = 0x1b;
    }

    @Override
    public void setData(byte[] bytes) {
        this.soundMode = SoundModeType.fromValue(bytes[typeIndex]);
    }

    @Override
    public ByteArrayOutputStream toStream() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        // category code
        stream.write(normalizeCategory(this.category));
        // command
        stream.write(encodeCommand(this.category, this.commandCode));

        // data length
        stream.write(1);
        // The single data byte is the type's value. It stays NORMAL unless setData replaced it.
        stream.write(this.soundMode.getValue());

        return stream;
    }
}
