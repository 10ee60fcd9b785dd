/*
 * Request for the current status of one sound mode type, command 0x1d. It is written as the
 * three-byte header with length 1, followed by the type byte. setData or setSoundMode sets the
 * type; otherwise it stays RESERVED.
 */
package com.draratro.songpal.dsappli.command.amplifier;

import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.param.amplifier.SoundModeType;

import java.io.ByteArrayOutputStream;

public class GetSoundModeStatus extends DsCommand {

    private final int typeIndex = 3;

    private SoundModeType soundMode;

    public GetSoundModeStatus() {
        super();
        this.soundMode = SoundModeType.RESERVED;
        this.category = 0x01;
        this.commandCode = 0x1d;
    }

    /**
     * The value is stored as given; a null here makes toStream fail when it calls getValue.
     */
    public void setSoundMode(SoundModeType soundMode) {
        this.soundMode = soundMode;
    }

    @Override
    public void setData(byte[] bytes) {
        // Reads the first payload byte after the category, command and length header.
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
        stream.write(this.soundMode.getValue());

        return stream;
    }
}
