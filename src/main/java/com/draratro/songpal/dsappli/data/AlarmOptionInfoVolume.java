/*
 * Holds the alarm volume as a four-byte record: the volume byte followed by three reserved zeros.
 */
package com.draratro.songpal.dsappli.data;

import java.io.ByteArrayOutputStream;

public class AlarmOptionInfoVolume implements AlarmOptionInfo {
    private final int reserved; // reserved
    public int volume; // alarm volume [no dimension]

    public AlarmOptionInfoVolume() {
        reserved = 0;
        volume = 0;
    }

    @Override
    public void parseBytes(byte[] bytes) {
        // Unsigned: 0xC8 gives 200, not −56.
        volume = bytes[0] & 0xff;
    }

    @Override
    public byte[] toBytes() {
        ByteArrayOutputStream option = new ByteArrayOutputStream();

        // write(int) sends only the low 8 bits, so 256 goes out as 0.
        option.write(volume);

        option.write(reserved);
        option.write(reserved);
        option.write(reserved);

        return option.toByteArray();
    }

    /**
     * @return the volume
     */
    public int getVolume() {
        return volume;
    }

    /**
     * @param volume the volume to set
     */
    public void setVolume(int volume) {
        this.volume = volume;
    }
}
