/*
 * Fetches every preset of one tuner band with a single request and stores the converted presets in
 * a map keyed by band. The constructor puts exactly one band into the band list, and bandIndex
 * selects which band to request and which band a reply must carry to be stored. When a reply's
 * band matches, its presets are converted to transfer presets, stored under that band, and
 * bandIndex advances. getLoopLimit returns the size of the band list, which is 1. getPresets reads
 * results from the map and returns null for a band that has not been fetched yet.
 */
package com.draratro.songpal.dsappli.sequence;

import android.content.Context;

import com.draratro.songpal.dsappli.R;
import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.command.tuner.GetSupportAllPreset;
import com.draratro.songpal.dsappli.command.tuner.ReturnSupportAllPreset;
import com.draratro.songpal.dsappli.data.TunerPresetInfo;
import com.draratro.songpal.dsappli.data.TunerPresetInfoAM;
import com.draratro.songpal.dsappli.data.TunerPresetInfoDAB;
import com.draratro.songpal.dsappli.data.TunerPresetInfoFM;
import com.draratro.songpal.dsappli.param.BandNumber;
import com.draratro.songpal.dsappli.transfer.DSTunerPresetAnalog;
import com.draratro.songpal.dsappli.transfer.DSTunerPresetBase;
import com.draratro.songpal.dsappli.transfer.DSTunerPresetDab;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <pre>
 * Send commands for getting Tuner Preset information.
 *
 * List of Command : APL_TUN_GET_SUPPORT_ALL_PRESET
 * </pre>
 */
public class DSTunerGetSupportAllPresetCommandSequence extends DSCommandSequence {

    /** Command list. */
    private static final int commandListRes = R.xml.tun_get_support_all_preset_command_sequence_command_list;

    /** Band list. */
    private final List<BandNumber> bands = new ArrayList<>();

    /** Presets. */
    private final Map<BandNumber, List<DSTunerPresetBase>> presetsByBand;

    /** Band index. */
    private int bandIndex;

    /**
     * コンストラクタ。
     * @param context Context.
     * @param band BandNumber.
     */
    public DSTunerGetSupportAllPresetCommandSequence(final Context context, final BandNumber band) {
        super(context, commandListRes, false, 4);
        // This is the only place a band is added, so the list always holds exactly this one entry.
        bands.add(band);
        // Each accepted reply for a band overwrites the earlier entry for that band.
        presetsByBand = new HashMap<>();
        // Indexes the band list. After the single band's reply is accepted this becomes 1, and
        // createCommand must not run again, because bands.get(1) would then be out of range.
        bandIndex = 0;
    }

    /**
     * Convert preset to transfer preset.
     * @param preset preset.
     * @return Preset.
     */
    private DSTunerPresetBase toTransferPreset(final TunerPresetInfo preset) {
        // Works the same way as the DAB sequence's converter. AM and FM become analog presets with
        // an int-cast frequency, and DAB keeps its frequency and station name. Null or
        // unrecognised presets throw IllegalArgumentException.
        final DSTunerPresetBase converted;
        if (preset instanceof TunerPresetInfoAM) {
            final TunerPresetInfoAM transformed = (TunerPresetInfoAM) preset;
            converted = new DSTunerPresetAnalog(BandNumber.AM, transformed.getPresetNumber(), (int) transformed.getFrequency());
        }
        else if (preset instanceof TunerPresetInfoFM) {
            final TunerPresetInfoFM transformed = (TunerPresetInfoFM) preset;
            converted =  new DSTunerPresetAnalog(BandNumber.FM, transformed.getPresetNumber(), (int) transformed.getFrequency());
        }
        else if (preset instanceof TunerPresetInfoDAB) {
            final TunerPresetInfoDAB transformed = (TunerPresetInfoDAB) preset;
            converted = new DSTunerPresetDab(transformed.getPresetNumber(), transformed.getFrequency(), transformed.getStationName());
        }
        else {
            throw new IllegalArgumentException();
        }
        return converted;
    }

    /**
     * Convert TunerPresetInfo instances to Transfer Preset instances.
     * @param presets Preset Informations.
     * @return Transfer Presets.
     */
    private List<DSTunerPresetBase> toTransferPresets(final List<TunerPresetInfo> presets) {
        // Keeps the device's order. A null element throws IllegalArgumentException, and a null
        // list throws NullPointerException from the for-each loop.
        final List<DSTunerPresetBase> transferPresets = new ArrayList<>();
        for (final TunerPresetInfo preset : presets) {
            transferPresets.add(toTransferPreset(preset));
        }
        return transferPresets;
    }

    @Override
    protected DsCommand createCommand(final String commandName, final DsCommand prevCommand) {
        DsCommand command = null;
        if (commandName.equals("APL_TUN_GET_SUPPORT_ALL_PRESET") == true) {
            // Get  Support Preset
            final GetSupportAllPreset getSupportPreset = new GetSupportAllPreset();
            // Reads the band at the current index, so this must run before the matching reply
            // advances bandIndex.
            getSupportPreset.setBand(bands.get(bandIndex));
            command = getSupportPreset;
        }
        return command;
    }

    /**
     * Get Presets.
     * @param band BandNumber.
     * @return Presets.
     */
    public List<DSTunerPresetBase> getPresets(final BandNumber band) {
        // Returns null for any band not in the map, including one whose reply was rejected for a
        // band mismatch.
        return presetsByBand.get(band);
    }

    @Override
    protected boolean isExpectedResponse(final DsCommand response, final String commandName) {
        String expected = null;
        switch (response.getCommandCode()) {
            case 5:
                // Get Support Preset
                expected = "APL_TUN_RET_SUPPORT_ALL_PRESET";
                final ReturnSupportAllPreset returnSupportPreset = (ReturnSupportAllPreset) response;
                // A reply whose band differs from the requested one is still named as expected,
                // but its presets are dropped and the index stays put.
                if (returnSupportPreset.getBand() == bands.get(bandIndex)) {
                    final List<DSTunerPresetBase> transferPresets = toTransferPresets(returnSupportPreset.getPresets());
                    presetsByBand.put(bands.get(bandIndex), transferPresets);
                    bandIndex++;
                }
                break;
            default:
                break;
        }
        return commandName.equals(expected);
    }

    @Override
    protected int getLoopLimit() {
        // Always 1, because the constructor adds exactly one band.
        return bands.size();
    }
}
