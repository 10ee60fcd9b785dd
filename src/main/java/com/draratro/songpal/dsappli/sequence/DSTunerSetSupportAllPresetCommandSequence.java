/*
 * Writes a whole band's presets to the device in one command. The caller supplies transfer presets
 * and a band through the setters. When the command is created, each preset is converted back to a
 * TunerPresetInfo, and the band, the preset count and the converted list are put into one
 * SetSupportAllPreset. A NullPointerException raised while converting or filling the command is
 * logged, and no command is returned. The acknowledgement's result code is recorded in ackStatus.
 */
package com.draratro.songpal.dsappli.sequence;

import android.content.Context;

import com.draratro.songpal.dsappli.R;
import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.command.general.Ack;
import com.draratro.songpal.dsappli.command.tuner.SetSupportAllPreset;
import com.draratro.songpal.dsappli.data.TunerPresetInfo;
import com.draratro.songpal.dsappli.data.TunerPresetInfoAM;
import com.draratro.songpal.dsappli.data.TunerPresetInfoDAB;
import com.draratro.songpal.dsappli.data.TunerPresetInfoFM;
import com.draratro.songpal.dsappli.param.BandNumber;
import com.draratro.songpal.dsappli.transfer.DSTunerPresetAnalog;
import com.draratro.songpal.dsappli.transfer.DSTunerPresetBase;
import com.draratro.songpal.dsappli.transfer.DSTunerPresetDab;
import com.draratro.songpal.util.SpLog;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * Send commands for setting Tuner Preset information.
 *
 * List of Command : APL_TUN_SET_SUPPORT_ALL_PRESET
 * </pre>
 */
public class DSTunerSetSupportAllPresetCommandSequence extends DSCommandSequence {

    /** TAG for logging. */
    private static final String logTag = DSTunerSetSupportAllPresetCommandSequence.class.getSimpleName();

    /** Command list resource id. */
    private static final int commandListRes = R.xml.tun_set_support_all_preset_command_sequence_command_list;

    /** Band. */
    private BandNumber band;

    /** Preset Infos */
    private List<DSTunerPresetBase> presets;

    /** Start index. */
    private final int startIndex;

    /** Ack status: -1 before any ack, 0 on success, 1 on error. */
    private int ackStatus;

    /** Constructor. */
    public DSTunerSetSupportAllPresetCommandSequence(final Context context) {
        super(context, commandListRes, false, 4);
        band = BandNumber.UNKNOWN;
        // Starts empty, so without setPresets the command is sent with a count of 0 and no
        // presets.
        presets = new ArrayList<DSTunerPresetBase>();
        startIndex = 0;
        ackStatus = -1;
    }

    /**
     * Convert to Tuner Preset Information.
     * @param preset Preset informations
     * @return Preset informations.
     */
    private TunerPresetInfo toTunerPresetInfo(final DSTunerPresetBase preset) {
        final TunerPresetInfo converted;
        // BandNumber is switched on by its constants. A preset with a null band throws
        // NullPointerException, which createCommand catches. Any band other than AM, FM or DAB,
        // such as UNKNOWN, throws IllegalArgumentException, which createCommand does not catch.
        switch (preset.getBand()) {
        case AM:
            // Assumes every AM preset is a DSTunerPresetAnalog; any other type throws
            // ClassCastException, which createCommand does not catch.
            final DSTunerPresetAnalog am = (DSTunerPresetAnalog) preset;
            final TunerPresetInfoAM amInfo = new TunerPresetInfoAM();
            amInfo.setFrequency(am.getFrequency());
            amInfo.setPresetNumber(am.getPresetNumber());
            converted = amInfo;
            break;
        case FM:
            final DSTunerPresetAnalog fm = (DSTunerPresetAnalog) preset;
            final TunerPresetInfoFM fmInfo = new TunerPresetInfoFM();
            fmInfo.setFrequency(fm.getFrequency());
            fmInfo.setPresetNumber(fm.getPresetNumber());
            converted = fmInfo;
            break;
        case DAB:
            // For DAB, the preset number, station name and band type are copied, but no frequency
            // is set.
            final DSTunerPresetDab dab = (DSTunerPresetDab) preset;
            final TunerPresetInfoDAB dabInfo = new TunerPresetInfoDAB();
            dabInfo.setPresetNumber(dab.getPresetNumber());
            dabInfo.setStationName(dab.getStationName());
            dabInfo.setBandType(dab.getBandType());
            converted =  dabInfo;
            break;
        default:
            throw new IllegalArgumentException();
        }
        return converted;
    }

    /**
     * Convert all presets to Tuner Preset Informations.
     * @return Tuner Preset Informations.
     */
    private List<TunerPresetInfo> toTunerPresetInfos() {
        // Iterates the list stored by setPresets. A null list or a null element raises
        // NullPointerException inside createCommand's try block.
        final List<TunerPresetInfo> converted = new ArrayList<>();
        for (final DSTunerPresetBase presetBase : presets) {
            converted.add(toTunerPresetInfo(presetBase));
        }
        return converted;
    }

    @Override
    protected DsCommand createCommand(final String commandName, final DsCommand prevCommand) {
        DsCommand command = null;
        if (commandName.equals("APL_TUN_SET_SUPPORT_ALL_PRESET") == true) {
            // Set Support All Preset
            SetSupportAllPreset setSupportAllPreset;
            try {
                setSupportAllPreset = new SetSupportAllPreset();
                final List<TunerPresetInfo> infos = toTunerPresetInfos();
                setSupportAllPreset.setBand(band);
                // The count always equals the converted list's size; for example, five presets
                // give 5.
                setSupportAllPreset.mapCategory0(infos.size());
                setSupportAllPreset.setPresets(infos);
                command = setSupportAllPreset;
            }
            catch (NullPointerException e) {
                SpLog.error(logTag, e.getMessage());
                command = null;
            }
        }
        return command;
    }

    /**
     * Set band to use. This must be set before start of command sequence.
     * @param band Band to use.
     */
    public void setBand(final BandNumber band)  {
        this.band = band;
    }

    /**
     * Set Tuner presets. All the presets in the specified band must be set at the same time..
     * @param presets Tuner Presets.
     */
    public void setPresets(final List<DSTunerPresetBase> presets) {
        // Stores the caller's list reference. Conversion happens only when createCommand runs, so
        // later changes to the list affect what is sent.
        this.presets = presets;
    }

    @Override
    protected boolean isExpectedResponse(final DsCommand response, final String commandName) {
        String expected = null;
        switch (response.getCommandCode()) {
            case 0:
                expected = "APL_ACK";
                // Assumes a code-0 reply is an Ack. Result code 0 sets ackStatus to 0, and any
                // other result code sets it to 1.
                if (((Ack) response).getResultCode() == 0) {
                    ackStatus = 0;
                }
                else {
                    ackStatus = 1;
                }
                break;
            default:
                break;
        }
        return commandName.equals(expected);
    }

    @Override
    protected int getLoopLimit() {
        // Returns 0 for this single-command sequence.
        return 0;
    }
}
