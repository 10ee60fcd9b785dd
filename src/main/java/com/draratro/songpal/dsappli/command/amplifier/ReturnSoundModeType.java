/*
 * Response listing the available sound mode types, command 0x1a. The payload begins with a count
 * at index 3, followed by one type byte per entry from index 4. setData rebuilds the list from
 * that, and toStream writes the count and types back.
 */
package com.draratro.songpal.dsappli.command.amplifier;

import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.param.amplifier.SoundModeType;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ReturnSoundModeType extends DsCommand {

    private final int countIndex = 3;
    private final int typeIndex = 4;

    private List<SoundModeType> soundModes;

    public ReturnSoundModeType() {
        this.soundModes = new ArrayList<SoundModeType>();
        this.category = 0x01;
        this.commandCode = 0x1a;
    }

    @Override
    public void setData(byte[] bytes) {
        // A count of 2 reads indices 4 and 5, so the frame must hold at least 6 bytes.
        int count = normalizeCategory(bytes[countIndex]);
        // Replacing the list keeps repeated parses from accumulating old types.
        this.soundModes = new ArrayList<SoundModeType>();
        for (int i = 0; i < count; ++i) {
            this.soundModes.add(SoundModeType.fromValue(bytes[typeIndex + i]));
        }
    }

    @Override
    public ByteArrayOutputStream toStream() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        // category code
        stream.write(normalizeCategory(this.category));
        // command
        stream.write(encodeCommand(this.category, this.commandCode));

        // data length
        stream.write(toByte(this.soundModes.size() + 1));

        // The length written above is one more than the list size, covering this count byte. Two
        // types give a length of 3, then 2, then the two type values.
        stream.write(toByte(this.soundModes.size()));

        for (SoundModeType type : this.soundModes) {
            stream.write(type.getValue());
        }

        return stream;
    }
}
