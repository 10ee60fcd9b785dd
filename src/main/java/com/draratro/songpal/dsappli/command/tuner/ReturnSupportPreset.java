/*
 * Decodes a tuner reply that carries a single preset and re-encodes it. The reply holds a size
 * byte at offset 2, the band at 3, the preset number at 4, and then size − 2 bytes of preset info.
 * setData chooses an FM, AM or DAB info object by band and parses the copied bytes into it. Any
 * other band keeps whichever presetInfo an earlier call made, which stays null on a fresh object.
 * toStream rebuilds the same layout and needs a non-null presetInfo.
 */
package com.draratro.songpal.dsappli.command.tuner;

import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.data.TunerPresetInfo;
import com.draratro.songpal.dsappli.data.TunerPresetInfoAM;
import com.draratro.songpal.dsappli.data.TunerPresetInfoDAB;
import com.draratro.songpal.dsappli.data.TunerPresetInfoFM;
import com.draratro.songpal.dsappli.param.BandNumber;

import java.io.ByteArrayOutputStream;

public class ReturnSupportPreset extends DsCommand {

    private final int sizeOffset; // (ofs) offset of data size [no dimension]
    private final int bandOffset; // (ofs) offset of band identifier [no dimension]
    private final int countOffset; // (ofs) offset of preset number [no dimension]
    private BandNumber band;
    private int presetNumber;
    private TunerPresetInfo presetInfo;

    public ReturnSupportPreset() {
        super();
        sizeOffset = 2;
        bandOffset = sizeOffset + 1;
        countOffset = bandOffset + 1;
        band = BandNumber.UNKNOWN;
        presetNumber = 0;
        presetInfo = null;
        category = 4;
        commandCode = 8;
    }

    /**
     * @param data raw data bytes
     */
    @Override
    public void setData(byte[] data) {
        band = BandNumber.fromValue(data[bandOffset]);
        presetNumber = toUnsigned(data[countOffset]);

        // calculate size of preset info field
        int infoSize = toUnsigned(data[sizeOffset]) - 2;

        // copy preset info
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bos.write(data, countOffset + 1, infoSize);

        switch (band) {
            case FM:
                presetInfo = new TunerPresetInfoFM();
                break;
            case AM:
                presetInfo = new TunerPresetInfoAM();
                break;
            case DAB:
                presetInfo = new TunerPresetInfoDAB();
                break;
            default:
                break;
        }

        // Stays null only if no call so far has seen an FM, AM or DAB band.
        if (null != presetInfo) {
            presetInfo.setPresetNumber(toUnsigned(data[countOffset]));
            presetInfo.parse(bos.toByteArray());
        }
    }

    @Override
    public ByteArrayOutputStream toStream() {
        ByteArrayOutputStream bot = new ByteArrayOutputStream();

        bot.write(normalizeCategory(category));
        bot.write(encodeCommand(category, commandCode));

        // Throws NullPointerException if presetInfo is null. The size counts the info bytes plus
        // band and preset number, so 2 info bytes give 4.
        bot.write(presetInfo.toBytes().length + 2); // size includes band identifier and preset number
        bot.write(band.getValue());
        bot.write(presetNumber);
        bot.write(presetInfo.toBytes(), 0, presetInfo.toBytes().length);

        return bot;
    }

    public BandNumber getBand() {
        return band;
    }

    public TunerPresetInfo getPresetInfo() {
        return presetInfo;
    }

}
