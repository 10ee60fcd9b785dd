/*
 * Sends one SetAccVolume carrying accVolume and waits for a command code 2 response, whose
 * ReturnAccVolume volume then overwrites accVolume.
 */
package com.draratro.songpal.dsappli.sequence;

import android.content.Context;

import com.draratro.songpal.dsappli.R;
import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.command.amplifier.ReturnAccVolume;
import com.draratro.songpal.dsappli.command.amplifier.SetAccVolume;

public class DSAmpSetAccVolumeCommandSequence extends DSCommandSequence {
    private static final int commandListResId = R.xml.amp_set_acc_volume_command_sequence_command_list;

    /**
     * createCommand reads this when the command is built, so setAccVolume must come before start;
     * the default is 0.
     */
    private int accVolume = 0;

    public DSAmpSetAccVolumeCommandSequence(Context context) {
        super(context, commandListResId, false, 1);
    }

    @Override
    protected DsCommand createCommand(String commandName, DsCommand lastCommand) {
        DsCommand command = null;

        if (commandName.equals("APL_AMP_SET_ACC_VOLUME")) {
            SetAccVolume setAccVolume = new SetAccVolume();
            // A command retry resends this same object, so it keeps the volume captured here even
            // if accVolume changes afterwards.
            setAccVolume.setVolume(accVolume);
            command = setAccVolume;
        }

        return command;
    }

    public void setAccVolume(int accVolume) {
        this.accVolume = accVolume;
    }

    @Override
    protected boolean isExpectedResponse(DsCommand command, String idString) {
        String expected = null;

        switch (command.getCommandCode()) {
            case 2:
                expected = "APL_AMP_RET_ACC_VOLUME";
                ReturnAccVolume returnAccVolume = (ReturnAccVolume) command;
                // The volume is stored before idString is compared, so a code 2 response updates
                // accVolume even when the expected name differs.
                accVolume = returnAccVolume.getVolume();
                break;
        }
        return idString.equals(expected);
    }

    @Override
    protected int getLoopLimit() {
        return 0;
    }
}
