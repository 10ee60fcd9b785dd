/*
 * Request to set the number of a sound mode type, command 0x1f. The caller fills it with
 * setSoundMode and setSoundModeNumber, or setData parses both from indices 3 and 4. toStream
 * writes type, number and three zero bytes under a declared length of 5. Until then, the defaults
 * NORMAL and OFF are sent.
 */
package com.draratro.songpal.dsappli.command.amplifier;

import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.param.amplifier.SoundModeNumber;
import com.draratro.songpal.dsappli.param.amplifier.SoundModeType;

import java.io.ByteArrayOutputStream;

public class SetSoundModeStatus extends DsCommand {

    private final int typeIndex = 3;
    private final int numberIndex = 4;

    private SoundModeType soundMode;
    private SoundModeNumber soundModeNumber;

    public SetSoundModeStatus() {
        this.soundMode = SoundModeType.NORMAL;
        this.soundModeNumber = SoundModeNumber.OFF;
        this.category = 0x01;
        this.commandCode = 0x1f;
    }

    /**
     * Nulls are stored as given and make toStream fail at getValue.
     */
    public void setSoundModeNumber(SoundModeNumber soundModeNumber) {
        this.soundModeNumber = soundModeNumber;
    }

    public void setSoundMode(SoundModeType soundMode) {
        this.soundMode = soundMode;
    }

    @Override
    public void setData(byte[] bytes) {
        this.soundMode = SoundModeType.fromValue(bytes[typeIndex]);
        // Needs a frame of at least five bytes, or the read throws.
        this.soundModeNumber = SoundModeNumber.fromValue(bytes[numberIndex]);
    }

    @Override
    public ByteArrayOutputStream toStream() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        // category code
        stream.write(normalizeCategory(category));
        // command
        stream.write(encodeCommand(this.category, this.commandCode));

        // data length
        stream.write(5);
        stream.write(this.soundMode.getValue());
        stream.write(this.soundModeNumber.getValue());
        // These zeros pad the payload to the declared length of five.
        stream.write(0);
        stream.write(0);
        stream.write(0);

        return stream;
    }
}
