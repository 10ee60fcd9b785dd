/*
 * Decodes a tuner reply that lists every preset of one band, and can write it back out. setData
 * reads the band byte, an unsigned preset count and then one two-byte entry per preset. Each FM or
 * AM entry becomes a preset info numbered from 1 in list order. A DAB or unknown band adds nothing
 * and logs one warning for each counted entry. toStream writes category, command code, a size
 * byte, band, list size and the entry bytes of whatever list is held. getPresets hands out that
 * same list, which setData empties and refills.
 */
package com.draratro.songpal.dsappli.command.tuner;

import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.data.TunerPresetInfo;
import com.draratro.songpal.dsappli.data.TunerPresetInfoAM;
import com.draratro.songpal.dsappli.data.TunerPresetInfoFM;
import com.draratro.songpal.dsappli.param.BandNumber;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ReturnSupportAllPreset extends DsCommand {
    private static final String TAG = "CCommandTunerReturnSupportAllPreset";
    private final int bandOffset; // (ofs) offset of band identifier [no dimension]
    private final int countOffset; // (ofs) offset of list size [no dimension]
    private final int presetsOffset; // (ofs) offset of preset list [no dimension]
    private BandNumber band; // preset band
    /**
     * Holds only FM or AM entries, numbered from 1 in list order; it is emptied on every setData
     * call.
     */
    private List<TunerPresetInfo> presets;

    public ReturnSupportAllPreset() {
        super();
        // Offset 3 leaves room for the three leading bytes that toStream writes before the band:
        // category, command and size.
        bandOffset = 3;
        countOffset = bandOffset + 1;
        presetsOffset = countOffset + 1;
        band = BandNumber.UNKNOWN;
        presets = new ArrayList<TunerPresetInfo>();
        category = 4;
        commandCode = 5;
    }

    @Override
    public void setData(byte[] data) {
        presets.clear();
        band = BandNumber.fromValue(data[bandOffset]);
        // Read unsigned, so counts run 0..255. data must hold presetsOffset + 2 * count bytes, or
        // arraycopy throws ArrayIndexOutOfBoundsException; for example, a count of 3 needs 11
        // bytes.
        int numPresets = toUnsigned(data[countOffset]);
        for (int i = 0; i < numPresets; ++i) {
            switch (band) {
                case FM:
                    TunerPresetInfo fmPresetInfo = new TunerPresetInfoFM();
                    byte[] fmInfoData = new byte[2];
                    // Entry i starts at 5 + 2i, so entry 2 comes from bytes 9 and 10.
                    System.arraycopy(data, presetsOffset + i * 2, fmInfoData, 0, 2);
                    fmPresetInfo.setPresetNumber(i + 1);
                    fmPresetInfo.parse(fmInfoData);
                    presets.add(fmPresetInfo);
                    break;
                case AM:
                    TunerPresetInfo amPresetInfo = new TunerPresetInfoAM();
                    byte[] amInfoData = new byte[2];
                    System.arraycopy(data, presetsOffset + i * 2, amInfoData, 0, 2);
                    amPresetInfo.setPresetNumber(i + 1);
                    amPresetInfo.parse(amInfoData);
                    presets.add(amPresetInfo);
                    break;
                case DAB:
                    SpLog.warn(TAG, "DAB preset list ?!");
                    break;
                default:
                    SpLog.warn(TAG, "unknown tuner band");
                    break;
            }

        }
    }

    /**
     * get command
     * 
     * @return command bytes
     */
    @Override
    public ByteArrayOutputStream toStream() {
        ByteArrayOutputStream bot = new ByteArrayOutputStream();

        bot.write(normalizeCategory(category));
        bot.write(encodeCommand(category, commandCode));

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        for (TunerPresetInfo i : presets) {
            try {
                // OutputStream.write(byte[]) declares IOException, so an entry that fails is
                // logged and left out of the payload.
                bos.write(i.toBytes());
            } catch (IOException e) {
                SpLog.logException(TAG, e);
            }
        }

        // With three two-byte entries this writes 8. ByteArrayOutputStream.write(int) keeps only
        // the low 8 bits of the value.
        bot.write(bos.size() + 2); // size includes band identifier and list size
        bot.write(band.getValue());
        // Writes the size of the held list, not the count byte that setData read.
        bot.write(presets.size());
        bot.write(bos.toByteArray(), 0, bos.toByteArray().length);

        return bot;
    }

    public BandNumber getBand() {
        return band;
    }

    public List<TunerPresetInfo> getPresets() {
        // Returns the live list, so callers see it cleared by the next setData.
        return presets;
    }
}
