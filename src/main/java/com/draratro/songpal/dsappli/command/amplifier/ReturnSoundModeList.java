/*
 * Response listing the sound mode numbers for one type, command 0x1c. The payload is a type byte,
 * a count byte, then that many number bytes. setData rebuilds the list from a frame, and toStream
 * writes the same layout with a length derived from the list size.
 */
package com.draratro.songpal.dsappli.command.amplifier;

import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.param.amplifier.SoundModeNumber;
import com.draratro.songpal.dsappli.param.amplifier.SoundModeType;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ReturnSoundModeList extends DsCommand {

    private final int typeIndex = 3;
    private final int countIndex = 4;
    private final int numberIndex = 5;

    private SoundModeType soundMode;
    private List<SoundModeNumber> soundModeNumbers;

    public ReturnSoundModeList() {
        this.soundMode = SoundModeType.RESERVED;
        this.soundModeNumbers = new ArrayList<SoundModeNumber>();
        this.category = 0x01;
        this.commandCode = 0x1c;
    }

    @Override
    public void setData(byte[] bytes) {
        this.soundMode = SoundModeType.fromValue(bytes[typeIndex]);
        // The count decides how many bytes follow index 5. For example, a count of 3 reads indices
        // 5, 6 and 7, so the frame needs at least 8 bytes, or the read throws.
        int count = this.normalizeCategory(bytes[countIndex]);
        // A fresh list replaces the old one, so parsing twice does not pile up entries.
        this.soundModeNumbers = new ArrayList<SoundModeNumber>();

        for (int i = 0; i < count; ++i) {
            this.soundModeNumbers.add(SoundModeNumber.fromValue(bytes[numberIndex + i]));
        }
    }

    @Override
    public ByteArrayOutputStream toStream() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        // category code
        stream.write(normalizeCategory(category));
        // command
        stream.write(encodeCommand(this.category, this.commandCode));
        // data length
        stream.write(toByte(this.soundModeNumbers.size() + 2));

        // The length written above is the number count plus 2, for the type and count bytes. With
        // three numbers it is 5, followed by type, 3 and the three values.
        stream.write(this.soundMode.getValue());
        stream.write(toByte(this.soundModeNumbers.size()));

        for (SoundModeNumber number : this.soundModeNumbers) {
            stream.write(number.getValue());
        }

        return stream;
    }
}
