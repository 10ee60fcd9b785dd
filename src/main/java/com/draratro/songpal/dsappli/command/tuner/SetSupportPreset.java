/*
 * Encodes the command that stores a single preset; incoming data is ignored. toStream writes
 * category and command code, then a size byte. After that come a band byte taken from the runtime
 * class of presetInfo, and the info's own bytes. No preset-number byte is written, so the size is
 * the info length plus one for the band. setPresetInfo must be called first.
 */
package com.draratro.songpal.dsappli.command.tuner;

import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.data.TunerPresetInfo;
import com.draratro.songpal.dsappli.data.TunerPresetInfoAM;
import com.draratro.songpal.dsappli.data.TunerPresetInfoDAB;
import com.draratro.songpal.dsappli.data.TunerPresetInfoFM;
import com.draratro.songpal.dsappli.param.BandNumber;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class SetSupportPreset extends DsCommand {
    private static final String TAG = "CCommandTunerSetSupportPreset";
    /**
     * Must be set by setPresetInfo before toStream; a null value throws NullPointerException
     * there.
     */
    private TunerPresetInfo presetInfo;

    public SetSupportPreset() {
        super();
        presetInfo = null;
        category = 4;
        commandCode = 9;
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

        // With 2 info bytes this writes 3. toBytes is called once here and again below, and both
        // calls are expected to yield the same bytes.
        bot.write(presetInfo.toBytes().length + 1);

        // Any info object that is not an FM, AM or DAB instance is sent with the UNKNOWN band
        // value.
        BandNumber band = BandNumber.UNKNOWN;
        if (presetInfo instanceof TunerPresetInfoFM) {
            band = BandNumber.FM;
        } else if (presetInfo instanceof TunerPresetInfoAM) {
            band = BandNumber.AM;
        } else if (presetInfo instanceof TunerPresetInfoDAB) {
            band = BandNumber.DAB;
        }
        bot.write(band.getValue());

        try {
            // If the write fails, the exception is logged and the stream is returned without the
            // info bytes, although the size byte already counts them.
            bot.write(presetInfo.toBytes());
        } catch (IOException e) {
            SpLog.logException(TAG, e);
        }

        return bot;
    }

    /**
     * @param presetInfo preset info to set
     */
    public void setPresetInfo(TunerPresetInfo presetInfo) {
        this.presetInfo = presetInfo;
    }
}
