/*
 * Runs a one-request command list: createCommand builds GetAccVolume for the
 * APL_AMP_GET_ACC_VOLUME element, and a response with command code 2 is cast to ReturnAccVolume so
 * its volume can be kept in accVolume for getAccVolume to return.
 */
package com.draratro.songpal.dsappli.sequence;

import android.content.Context;

import com.draratro.songpal.dsappli.R;
import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.command.amplifier.GetAccVolume;
import com.draratro.songpal.dsappli.command.amplifier.ReturnAccVolume;

public class DSAmpGetAccVolumeCommandSequence extends DSCommandSequence {
    private static final int commandListResId = R.xml.amp_get_acc_volume_command_sequence_command_list;

    private int accVolume = 0;

    public DSAmpGetAccVolumeCommandSequence(Context context) {
        super(context, commandListResId, false, 1);
    }

    public int getAccVolume() {
        return accVolume;
    }

    @Override
    protected DsCommand createCommand(String commandName, DsCommand lastCommand) {
        if (commandName.equals("APL_AMP_GET_ACC_VOLUME")) {
            return new GetAccVolume();
        }

        return null;
    }

    @Override
    protected boolean isExpectedResponse(DsCommand command, String idString) {
        String expected = null;

        switch (command.getCommandCode()) {
            case 2:
                expected = "APL_AMP_RET_ACC_VOLUME";
                ReturnAccVolume returnAccVolume = (ReturnAccVolume) command;
                // The volume is stored before idString is compared, so it is kept even when the
                // name check fails.
                accVolume = returnAccVolume.getVolume();
                break;
        }
        return idString.equals(expected);
    }

    @Override
    protected int getLoopLimit() {
        // Zero means a block marked loop is not restarted after its first pass.
        return 0;
    }
}
