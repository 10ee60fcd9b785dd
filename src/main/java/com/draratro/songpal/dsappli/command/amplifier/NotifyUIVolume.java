/*
 * Carries one volume byte at index 3 after the header, with command 0x00. setData converts it
 * through normalizeCategory, and toStream writes it back with toByte under a length of 1.
 */
package com.draratro.songpal.dsappli.command.amplifier;

import com.draratro.songpal.dsappli.command.DsCommand;

import java.io.ByteArrayOutputStream;

public class NotifyUIVolume extends DsCommand {

    private final int typeIndex = 3;
    /**
     * Stays 0 until setData fills it from a received frame.
     */
    private int volume = 0x00;

    public NotifyUIVolume() {
        this.category = 0x01;
        this.commandCode = 0x00;
    }

    @Override
    public void setData(byte[] bytes) {
        // Uses the same helper that turns category bytes into ints, so the stored volume matches
        // how header bytes are read.
        this.volume = normalizeCategory(bytes[typeIndex]);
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

    public int getVolume() {
        return volume;
    }
}
