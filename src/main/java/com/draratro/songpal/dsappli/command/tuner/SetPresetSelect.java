package com.draratro.songpal.dsappli.command.tuner;

import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.param.BandNumber;

import java.io.ByteArrayOutputStream;

/**
 * Selects a stored preset; the payload is always three bytes.
 */
public class SetPresetSelect extends DsCommand {
    private BandNumber band; // preset band
    private int presetNumber; // preset number

    public SetPresetSelect() {
        super();
        band = BandNumber.UNKNOWN;
        presetNumber = 0;
        category = 4;
        commandCode = 14;
    }

    /**
     * @param band preset band
     */
    public void setBand(BandNumber band) {
        this.band = band;
    }

    /**
     * @param number preset number
     */
    public void mapCategory0(int number) {
        // Stores the preset number sent by toStream; only the low 8 bits reach the stream.
        presetNumber = number;
    }

    /**
     * @param data raw data bytes
     */
    @Override
    public void setData(byte[] data) {
        // not used
    }

    /**
     * @return command bytes
     */
    @Override
    public ByteArrayOutputStream toStream() {
        ByteArrayOutputStream bot = new ByteArrayOutputStream();

        bot.write(normalizeCategory(category));
        bot.write(encodeCommand(category, commandCode));

        // Payload length: the band, the preset number and a trailing zero byte.
        bot.write(0x03);

        bot.write(band.getValue());
        bot.write(presetNumber);
        bot.write(0x00);

        return bot;
    }
}
