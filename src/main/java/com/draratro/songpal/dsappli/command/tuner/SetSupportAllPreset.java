/*
 * Builds the command that sends a full preset list for one band. Callers set the band, the count
 * through mapCategory0 and the list through setPresets before calling toStream. encodePresets
 * writes band and count, then one 16-bit frequency per preset, high byte first. toStream puts
 * category, command code and the payload length in front of it. setData parses the same layout as
 * the matching reply into the held list and band, but leaves count as it was.
 */
package com.draratro.songpal.dsappli.command.tuner;

import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.data.TunerPresetInfo;
import com.draratro.songpal.dsappli.data.TunerPresetInfoAM;
import com.draratro.songpal.dsappli.data.TunerPresetInfoFM;
import com.draratro.songpal.dsappli.param.BandNumber;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class SetSupportAllPreset extends DsCommand {
    private static final String TAG = "CCommandTunerSetSupportAllPreset";
    private final int bandOffset; // (ofs) offset of band identifier [no dimension]
    private final int countOffset; // (ofs) offset of list size [no dimension]
    private final int presetsOffset; // (ofs) offset of preset list [no dimension]
    private BandNumber band; // preset band
    /**
     * Kept apart from the list size. encodePresets reads entries 0..count−1, so a count above the
     * list size throws IndexOutOfBoundsException. Each entry must also be the FM or AM class
     * matching band, or the cast throws ClassCastException.
     */
    private int count; // number of presets to encode
    private List<TunerPresetInfo> presets;

    public SetSupportAllPreset() {
        super();
        bandOffset = 3;
        countOffset = bandOffset + 1;
        presetsOffset = countOffset + 1;
        band = BandNumber.UNKNOWN;
        count = 0;
        presets = new ArrayList<TunerPresetInfo>();
        category = 4;
        commandCode = 6;
    }

    /**
     * @param band band identifier
     */
    public void setBand(BandNumber band) {
        this.band = band;
    }

    /**
     * @param number number of presets
     */
    public void mapCategory0(int number) {
        count = number;
    }

    /**
     * set preset info
     * 
     * @param presets TunerPresetInfoFM or TunerPresetInfoAM
     */
    public void setPresets(List<TunerPresetInfo> presets) {
        // Stores the caller's list itself. A later setData clears and refills that same object, so
        // the caller sees the change.
        this.presets = presets;
    }

    /**
     * encodes band, count and the preset frequencies
     * 
     * @return stream
     */
    private ByteArrayOutputStream encodePresets() {
        // This local name hides the presets field, which is why the list is reached through
        // this.presets below.
        ByteArrayOutputStream presets = new ByteArrayOutputStream();

        presets.write(band.getValue());
        presets.write(count);
        for (int i = 0; i < count; i++) {
            switch (band) {
                case FM:
                    // The frequency is cast to int, and only its low 16 bits are sent. For
                    // example, 8750 (0x222E) goes out as 0x22 then 0x2E.
                    int mhz = (int) ((TunerPresetInfoFM) this.presets.get(i)).getFrequency();
                    presets.write((byte) ((mhz & 0xFF00) >> 8));
                    presets.write((byte) (mhz & 0x00FF));
                    break;
                case AM:
                    int khz = (int) ((TunerPresetInfoAM) this.presets.get(i)).getFrequency();
                    presets.write((byte) ((khz & 0xFF00) >> 8));
                    presets.write((byte) (khz & 0x00FF));
                    break;
                // For DAB or an unknown band, the band and count are still written but no entry
                // bytes follow.
                default:
                    break;
            }
        }

        return presets;
    }

    /**
     * @param data raw data bytes
     */
    @Override
    public void setData(byte[] data) {
        // Refills the list that setPresets stored. count is not updated here, so a later toStream
        // still uses the old count.
        presets.clear();
        band = BandNumber.fromValue(data[bandOffset]);
        int numPresets = toUnsigned(data[countOffset]);
        for (int i = 0; i < numPresets; ++i) {
            switch (band) {
                case FM:
                    TunerPresetInfo fmPresetInfo = new TunerPresetInfoFM();
                    byte[] fmInfoData = new byte[2];
                    // Entries are read from presetsOffset, so entry 0 comes from bytes 5 and
                    // 6.
                    System.arraycopy(data, presetsOffset + (i * 2), fmInfoData, 0, 2);
                    fmPresetInfo.setPresetNumber(i + 1);
                    fmPresetInfo.parse(fmInfoData);
                    presets.add(fmPresetInfo);
                    break;
                case AM:
                    TunerPresetInfo amPresetInfo = new TunerPresetInfoAM();
                    byte[] amInfoData = new byte[2];
                    System.arraycopy(data, presetsOffset + (i * 2), amInfoData, 0, 2);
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
     * @return command bytes
     */
    @Override
    public ByteArrayOutputStream toStream() {
        ByteArrayOutputStream bot = new ByteArrayOutputStream();

        bot.write(normalizeCategory(category));
        bot.write(encodeCommand(category, commandCode));

        ByteArrayOutputStream bos = encodePresets();
        // Payload length is band + count + 2 per entry; three FM entries give 8.
        bot.write(bos.toByteArray().length);
        bot.write(bos.toByteArray(), 0, bos.toByteArray().length);

        return bot;
    }
}
