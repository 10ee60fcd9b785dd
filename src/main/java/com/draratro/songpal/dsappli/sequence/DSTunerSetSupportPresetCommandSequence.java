/*
 * Writes one preset to the device. setPreset stores a TunerPresetInfo, and createCommand later
 * places it unchanged into a SetSupportPreset command. A code-0 reply is accepted as the
 * acknowledgement. ackStatus moves to 0 only when that acknowledgement's result code is 0.
 */
package com.draratro.songpal.dsappli.sequence;

import android.content.Context;

import com.draratro.songpal.dsappli.R;
import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.command.general.Ack;
import com.draratro.songpal.dsappli.command.tuner.SetSupportPreset;
import com.draratro.songpal.dsappli.data.TunerPresetInfo;

/**
 * <pre>
 * Send commands for setting Tuner Preset information.
 *
 * List of Command : APL_TUN_SET_SUPPORT_PRESET
 * </pre>
 */
public class DSTunerSetSupportPresetCommandSequence extends DSCommandSequence {

    /** Command list resource id. */
    private static final int commandListRes = R.xml.tun_set_support_preset_command_sequence_command_list;

    /** Ack status: 0 on success, 1 otherwise. */
    private int ackStatus;

    /** Preset Information. */
    private TunerPresetInfo preset;

    /** Constructor. */
    public DSTunerSetSupportPresetCommandSequence(final Context context) {
        super(context, commandListRes, false, 4);
        // Starts at 1 and is never set back to 1, so after one successful acknowledgement it stays
        // 0.
        ackStatus = 1;
        // Without setPreset, the command is built with a null preset.
        preset = null;
    }

    @Override
    protected DsCommand createCommand(final String commandName, final DsCommand prevCommand) {
        DsCommand command = null;
        if (commandName.equals("APL_TUN_SET_SUPPORT_PRESET") == true) {
            // Set Support Preset
            final SetSupportPreset setSupportPreset = new SetSupportPreset();
            // The preset is read when the command is created, so setPreset must be called before
            // that.
            setSupportPreset.setPresetInfo(preset);
            command = setSupportPreset;
        }
        return command;
    }

    /**
     * Set preset.
     * @param preset Preset.
     */
    public void setPreset(final TunerPresetInfo preset) {
        this.preset = preset;
    }

    @Override
    protected boolean isExpectedResponse(final DsCommand response, final String commandName) {
        String expected = null;
        switch (response.getCommandCode()) {
            case 0:
                expected = "APL_ACK";
                // Assumes a code-0 reply is an Ack. A non-zero result code leaves ackStatus
                // unchanged, but the reply still matches by name.
                if (((Ack) response).getResultCode() == 0) {
                    ackStatus = 0;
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
