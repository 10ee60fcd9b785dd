/*
 * Sends one preset-select command built from a band and a preset number. Both must be set through
 * the setters before the command is created, because createCommand reads them only at that moment.
 * A reply with command code 0 is accepted as the acknowledgement.
 */
package com.draratro.songpal.dsappli.sequence;

import android.content.Context;

import com.draratro.songpal.dsappli.R;
import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.command.tuner.SetPresetSelect;
import com.draratro.songpal.dsappli.param.BandNumber;

/**
 * <pre>
 *  Send commands for Set Tuner Preset Select.
 *
 *  List of Command : APL_TUN_SET_PRESET_SELECT
 * </pre>
 */
public class DSTunerPresetSelectCommandSequence extends DSCommandSequence {

    /** Command list. */
    private static final int commandListRes = R.xml.tun_preset_select_command_sequence_command_list;

    /** Preset Number. */
    private int presetNumber;

    /** Band Number. */
    private BandNumber band;

    /** Constructor. */
    public DSTunerPresetSelectCommandSequence(final Context context) {
        super(context, commandListRes, false, 4);
        // Without setPresetNumber the command goes out with -1, and without setBand it goes out
        // with BandNumber.UNKNOWN.
        presetNumber = -1;
        band = BandNumber.UNKNOWN;
    }

    @Override
    protected DsCommand createCommand(final String commandName, final DsCommand prevCommand) {
        DsCommand command = null;
        if (commandName.equals("APL_TUN_SET_PRESET_SELECT") == true) {
            // Set Preset Select
            final SetPresetSelect setPresetSelect = new SetPresetSelect();
            setPresetSelect.setBand(band);
            // The preset number is passed unchanged from the setter.
            setPresetSelect.mapCategory0(presetNumber);
            command = setPresetSelect;
        }
        return command;
    }

    /**
     * Set the preset number.
     * @param number preset number.
     */
    public void setPresetNumber(final int number) {
        presetNumber = number;
    }

    /**
     * Set the Band to use.
     * @param band Band.
     */
    public void setBand(final BandNumber band) {
        this.band = band;
    }

    @Override
    protected boolean isExpectedResponse(final DsCommand response, final String commandName) {
        String expected = null;
        switch (response.getCommandCode()) {
            case 0:
                // Only the command code is checked here, so an acknowledgement that reports an
                // error still counts as the expected reply.
                expected = "APL_ACK";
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
