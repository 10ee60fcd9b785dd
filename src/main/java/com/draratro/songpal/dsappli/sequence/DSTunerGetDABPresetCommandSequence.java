/*
 * Reads the device's DAB presets in two phases: one preset-info request for the DAB band, then
 * support-preset requests that each carry the current preset index. isExpectedResponse does more
 * than match reply names, because it also updates state. A preset-info reply (code 11) stores the
 * preset count and creates a new list of that capacity. Each DAB support-preset reply (code 8)
 * converts its preset, appends it and advances the index. The code-8 branch appends to the list
 * that only the code-11 branch creates, so the preset-info reply must be handled first.
 * getLoopLimit reports the stored count, and getPresets hands out the accumulated list.
 */
package com.draratro.songpal.dsappli.sequence;

import android.content.Context;

import com.draratro.songpal.dsappli.R;
import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.command.tuner.GetPresetInfo;
import com.draratro.songpal.dsappli.command.tuner.GetSupportPreset;
import com.draratro.songpal.dsappli.command.tuner.ReturnPresetInfo;
import com.draratro.songpal.dsappli.command.tuner.ReturnSupportPreset;
import com.draratro.songpal.dsappli.data.TunerPresetInfo;
import com.draratro.songpal.dsappli.data.TunerPresetInfoAM;
import com.draratro.songpal.dsappli.data.TunerPresetInfoDAB;
import com.draratro.songpal.dsappli.data.TunerPresetInfoFM;
import com.draratro.songpal.dsappli.param.BandNumber;
import com.draratro.songpal.dsappli.transfer.DSTunerPresetAnalog;
import com.draratro.songpal.dsappli.transfer.DSTunerPresetBase;
import com.draratro.songpal.dsappli.transfer.DSTunerPresetDab;

import java.util.ArrayList;

/**
 * <pre>
 * Send commands for getting DAB Tuner information.
 *
 * List of Command : APL_TUN_GET_PRESET_INFO
 *                   APL_TUN_GET_SUPPORT_PRESET
 * </pre>
 */
public class DSTunerGetDABPresetCommandSequence extends DSCommandSequence {

    /** Command list. */
    private static final int commandListRes = R.xml.tun_get_dab_preset_command_sequence_command_list;

    /** Presets. */
    private ArrayList<DSTunerPresetBase> presets;

    /** Preset Count. */
    private int presetCount;

    /** Preset index. */
    private int presetIndex;

    /**
     * コンストラクタ。
     * @param context Context.
     */
    public DSTunerGetDABPresetCommandSequence(final Context context) {
        super(context, commandListRes, false, 4);
        // Stays null until a preset-info reply arrives, so getPresets returns null before that.
        presets = null;
        presetCount = 0;
        // Preset indexes start at 1, so the first support request asks for preset 1. After three
        // accepted DAB replies the next request carries 4.
        presetIndex = 1;
    }

    /**
     * preset変換。
     * @param preset プリセット。
     * @return DSTunerPresetBase。
     */
    private  DSTunerPresetBase toTransferPreset(final TunerPresetInfo preset) {
        // AM and FM presets become analog transfer presets tagged with their band, and the
        // frequency is narrowed with an int cast. DAB presets keep the frequency uncast and also
        // carry the station name. A null or unrecognised preset matches no instanceof test and so
        // throws IllegalArgumentException.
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
            converted =  new DSTunerPresetDab(transformed.getPresetNumber(), transformed.getFrequency(), transformed.getStationName());
        }
        else {
            throw new IllegalArgumentException();
        }
        return converted;
    }

    @Override
    protected DsCommand createCommand(final String commandName, final DsCommand prevCommand) {
        DsCommand command = null;
        if (commandName.equals("APL_TUN_GET_PRESET_INFO") == true) {
            // Get Tuner Preset Info
            command = new GetPresetInfo(BandNumber.DAB);
        }
        // This is a separate if rather than an else branch, but the two names differ, so at most
        // one matches. Any other name returns null.
        if (commandName.equals("APL_TUN_GET_SUPPORT_PRESET") == true) {
            // Get Support Preset
            command = new GetSupportPreset(BandNumber.DAB, presetIndex);
        }
        return command;
    }

    /**
     * Get presets.
     * @return Presets.
     */
    public ArrayList<DSTunerPresetBase> getPresets() {
        return presets;
    }

    @Override
    protected boolean isExpectedResponse(final DsCommand response, final String commandName) {
        String expected = null;
        switch (response.getCommandCode()) {
        case 11:
            // Get Tuner Preset Info
            expected = "APL_TUN_RET_PRESET_INFO";
            // Assumes a code-11 reply is a ReturnPresetInfo; any other type throws
            // ClassCastException.
            final ReturnPresetInfo returnPresetInfo = (ReturnPresetInfo) response;
            presetCount = returnPresetInfo.getPreset();
            // Every preset-info reply replaces the list, which discards any presets gathered
            // before it.
            presets = new ArrayList<DSTunerPresetBase>(presetCount);
            break;
        case 8:
            // Get Support Preset
            expected = "APL_TUN_RET_SUPPORT_PRESET";
            final ReturnSupportPreset returnSupportPreset = (ReturnSupportPreset) response;
            // A code-8 reply for another band still counts as expected by name, but it adds
            // nothing and leaves the index unchanged, so the next request asks for the same preset
            // again.
            if (returnSupportPreset.getBand() == BandNumber.DAB) {
                final DSTunerPresetBase preset = toTransferPreset(returnSupportPreset.getPresetInfo());
                presets.add(preset);
                presetIndex++;
            }
            break;
        default:
            break;
        }
        // The state changes above happen even when the reply name does not match commandName.
        return commandName.equals(expected);
    }

    @Override
    protected int getLoopLimit() {
        // Stays 0 until the preset-info reply has set the count.
        return presetCount;
    }
}
